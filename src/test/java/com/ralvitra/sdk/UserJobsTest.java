/*
 * Walks the SDK's user account calls against CloudStub: register, registration check, validation
 * codes by phone and email, login with a wrong password, and logout. It also covers profile edits,
 * password change and reset, new telephone and email, and avatar upload. Codes are read straight
 * from the cloud with lastValcode. newUser registers and logs in a number that no other test in
 * the class uses, so the tests do not collide on accounts.
 */
package com.ralvitra.sdk;

import static com.ralvitra.sdk.connect.RalvitraSDKConstant.ValcodeReceiveType.EMAIL;
import static com.ralvitra.sdk.connect.RalvitraSDKConstant.ValcodeReceiveType.TELEPHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvitra.example.EventLog;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.RegisterType;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.UserIsRegisteredType;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.ValcodeReceiveType;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.ValcodeType;
import com.ralvitra.sdk.domain.ResetPasswordParam;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.domain.User;

import java.io.File;

import org.junit.Test;

public class UserJobsTest extends SdkTestCase {

    @Test
    public void registerNeedsTheCodeSent() {
        // A code that was never sent gives 1004; the same number then registers with the code the
        // cloud did send.
        sdk.userRegister(user("13900000003", "pw3"), "nope", RegisterType.TELEPHONE);
        expect("onRegisterUser", "1004");
        newUser("13900000003", "pw3");
    }

    @Test
    public void checkTellsTakenAccounts() {
        login();
        // A null type checks USER as given; existing accounts give 1003 and a free number gives 0.
        check(USER, null, "1003");
        check("tester@example.com", UserIsRegisteredType.EMAIL, "1003");
        check("13900000009", UserIsRegisteredType.TELEPHONE, "0");
    }

    @Test
    public void valcodeGoesByEmailButNotToRegisterATakenNumber() {
        sendCode("friend@example.com", EMAIL, ValcodeType.SMS_TYPE_RESET_PW);
        // Asking for a registration code for USER, which is already registered, gets 1003 instead
        // of 0.
        sdk.sendValcode(1, USER, TELEPHONE, ValcodeType.SMS_TYPE_REGISTER);
        expect("onSendValcode", "1003");
    }

    @Test
    public void wrongPasswordIsRefused() {
        sdk.userLogin(USER, "wrong", 1);
        EventLog.Event login = events.await("onUserLogin", WAIT);
        assertNotNull(login);
        // Either 1001 or -16 is accepted as the answer to a wrong password.
        assertTrue(login.code(), login.code().equals("1001") || login.code().equals("-16"));
    }

    @Test
    public void logoutClosesTheLongConnection() {
        sdk.userLogin(USER, PASSWORD, 1);
        assertEquals(USER, expect("onUserLogin", "0").arg(1));
        assertTrue(cloud.isConnected(USER));
        sdk.userLogout();
        expect("onUserLoginOut", "0");
        // The cloud may see the closed link after the logout callback, so it is polled.
        LifecycleTest.waitFor(() -> !cloud.isConnected(USER));
    }

    @Test
    public void editedNicknameComesBack() {
        login();
        User edit = new User();
        edit.setNickname("Neo");
        sdk.editUserInfo(edit);
        expect("onEditUserInfo", "0");
        sdk.getUserInfo();
        User user = expect("onGetUserInfo", "0").arg(1);
        // The uid, telephone and email stay the same while only the nickname changes.
        assertEquals(cloud.uidOf(USER) + " " + USER + " tester@example.com Neo",
                user.getUid() + " " + user.getTelephone() + " " + user.getEmail() + " " + user.getNickname());
    }

    @Test
    public void passwordChangeNeedsTheOldOne() {
        newUser("13900000004", "old4");
        sdk.modifyUserPassword("old4", "new4");
        expect("onModifyUserPassword", "0");
        // relogin restarts the SDK first, so the new password is checked by a fresh login.
        relogin("13900000004", "new4");
        // The old password no longer matches, so this second change gets 1005.
        sdk.modifyUserPassword("old4", "new5");
        expect("onModifyUserPassword", "1005");
    }

    @Test
    public void telephoneAndEmailChangeWithTheirCodes() {
        newUser("13900000005", "pw5");
        String uid = cloud.uidOf("13900000005");
        sdk.changeUserTelephone("13900000055", sendCode("13900000055", TELEPHONE, ValcodeType.SMS_TYPE_CHANGE_PHONE));
        expect("onChangeUserTelephone", "0");
        sdk.changeUserEmail("new5@example.com", sendCode("new5@example.com", EMAIL, ValcodeType.SMS_TYPE_CHANGE_EMAIL));
        expect("onChangeUserEmail", "0");
        // Both new identifiers must map to the user's original uid; joining them checks both in
        // one assert.
        assertEquals(uid + uid, cloud.uidOf("13900000055") + cloud.uidOf("new5@example.com"));
    }

    @Test
    public void resetPasswordTakesTheCodeSent() {
        newUser("13900000006", "pw6");
        String code = sendCode("13900000006", TELEPHONE, ValcodeType.SMS_TYPE_RESET_PW);
        sdk.resetUserPassword(new ResetPasswordParam(code, "new6", RegisterType.TELEPHONE, "13900000006"));
        expect("onResetUserPassword", "0");
        relogin("13900000006", "new6");
    }

    @Test
    public void avatarFromBitmapOrFileReachesTheCloud() {
        login();
        // The image the cloud stores must decode to this bitmap's 40x30 size.
        sdk.uploadUserAvatar("a.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        expect("onUploadUserAvatar", "0");
        assertAvatar("40x30");
        // The PNG file must keep its 32x32 size once it reaches the cloud.
        sdk.uploadUserAvatar(new File("stubs/data/picture.png"));
        expect("onUploadUserAvatar", "0");
        assertAvatar("32x32");
    }

    /**
     * Decodes the bytes the cloud stored for USER and compares the size as width x height.
     */
    private void assertAvatar(String size) {
        byte[] jpeg = cloud.avatar(USER);
        Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(size, avatar.getWidth() + "x" + avatar.getHeight());
    }

    private void check(String account, UserIsRegisteredType type, String code) {
        sdk.checkUserIsRegistered(1, account, type);
        assertEquals(account, expect("onCheckUserIsRegistered", code).arg(1));
    }

    /**
     * Checks that the callback names the same receiver, then returns the code the cloud recorded
     * for that receiver.
     */
    private String sendCode(String receiver, ValcodeReceiveType type, ValcodeType purpose) {
        sdk.sendValcode(1, receiver, type, purpose);
        assertEquals(receiver, expect("onSendValcode", "0").<SentValcodeInfo>arg(1).getReceiver());
        return cloud.lastValcode(receiver);
    }

    /** Registers the telephone with the code the cloud sent, then logs it in. */
    private void newUser(String telephone, String password) {
        sdk.userRegister(user(telephone, password), sendCode(telephone, TELEPHONE, ValcodeType.SMS_TYPE_REGISTER), RegisterType.TELEPHONE);
        String uid = expect("onRegisterUser", "0").<User>arg(1).getUid();
        assertEquals(cloud.uidOf(telephone), uid);
        sdk.userLogin(telephone, password, 1);
        expect("onUserLogin", "0");
    }

    /**
     * Only telephone and password are set; every other field keeps User's default.
     */
    private static User user(String telephone, String password) {
        User user = new User();
        user.setTelephone(telephone);
        user.setPassword(password);
        return user;
    }

    private void relogin(String account, String password) {
        // Stopping and restarting drops the current session, so the login that follows really uses
        // the given credentials.
        sdk.stopSDK();
        sdk.startSDK(activity, PRODUCT);
        sdk.userLogin(account, password, 1);
        expect("onUserLogin", "0");
    }
}
