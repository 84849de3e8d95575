/*
 * Groups messages collected while offline into two lists, one of device messages and one of
 * official message summaries. Each list is created empty and returned live, so callers add to it
 * directly.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

public class OfflineMessages {
	private List<ReceivedDeviceMessage> mDeviceMessageList;
	private List<OfficialMessageSummary> mOfficialSummaryMsgList;
	public OfflineMessages() {
		mDeviceMessageList = new ArrayList<ReceivedDeviceMessage>();
		mOfficialSummaryMsgList = new ArrayList<OfficialMessageSummary>();
	}

	public List<ReceivedDeviceMessage> getDeviceMessageList() {
		return mDeviceMessageList;
	}

	public List<OfficialMessageSummary> getOfficialSummaryMsgList() {
		return mOfficialSummaryMsgList;
	}
}
