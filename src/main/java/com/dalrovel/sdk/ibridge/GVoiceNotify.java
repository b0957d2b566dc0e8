/*
 * Receives the voice engine's result callbacks and turns each one into a GVoiceSDK.CGVCallback
 * call, with an event name, a result code and a string. For each callback that reports, one
 * specific code counts as success and is reported as 0, while any other code is passed through
 * unchanged. It reads and writes shared static fields of GVoiceSDK: room type, record id, download
 * path and pending mode. A successful download starts playback at once instead of reporting.
 */
package com.dalrovel.sdk.ibridge;

import android.util.Log;

import com.tencent.gcloud.voice.IGCloudVoiceNotify;

// ===========================================================================================
class GVoiceNotify implements IGCloudVoiceNotify {
	private static final String TAG = "GVoiceNotify";

	public GVoiceNotify() {}

	//===Implements
	public void OnJoinRoom(int code, String roomName, int memberID) {
		Log.d(TAG, "Result of OnJoinRoom: \nCode: " + code +"\nRoom name: "+ roomName + "\nMember ID: " + memberID +"\n");
		String strValue = GVoiceSDK.EVENT_JoinNationalRoom;
		// Room type 1 selects the team-room event; any other value keeps the national-room event.
		if(GVoiceSDK.m_nRoomType == 1) strValue = GVoiceSDK.EVENT_JoinTeamRoom;
		// On code 1 the member id is sent as text, so member 42 gives "42"; failures send an empty
		// string.
		if( code == 1 )  {
			GVoiceSDK.CGVCallback(strValue, 0, "" + memberID);
		} else {
			GVoiceSDK.CGVCallback(strValue, code, "");
		}
	}

	public void OnQuitRoom(int code, String roomName) {
		Log.d(TAG, "Result of OnQuitRoom: \nCode: " + code +"\nRoom name: "+ roomName + "\n");
		// Only code 6 is reported as 0.
		if( code == 6 )  {
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_QuitRoom, 0, "");
		} else {
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_QuitRoom, code, "");
		}
	}

	public void OnRoleChanged(int code, String roomName, int memberID, int role) {
		Log.d(TAG, "Result of OnRoleChanged: \narg0: " + code +"\narg1: "+ roomName + "\narg2: " + memberID +"\narg3: " + role);
	}

	public void OnStatusUpdate(int status, String roomName, int memberID) {
		Log.d(TAG, "Result of OnStatusUpdate: \nStatus: " + status +"\nRoom name: "+ roomName + "\nMember ID: " + memberID +"\n");
	}

	public void OnStreamSpeechToText(int code, int errorCode, String result) {

	}

	public void OnMemberVoice(int[] members, int count) {
		Log.d(TAG, "Result of OnMemberVoice: \nCount: " + count +"\n");
	}

	public void OnUploadFile(int code, String filePath, String fileID) {

		Log.d(TAG, "Result of OnUploadFile: \nCode: " + code + "\nfile path: " + filePath + "\nfile ID: " + fileID + "\n");
		if(code == 11){
			// The file id is stored before the callback, so GVoiceSDK keeps the id of the latest
			// upload.
			GVoiceSDK.m_kRecordID = fileID;
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_FinishRecord, 0, GVoiceSDK.m_kRecordID);
		} else {
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_FinishRecord, code, "");
		}

	}

	public void OnDownloadFile(int code, String filePath, String fileID) {

		Log.d(TAG, "Result of OnDownloadFile: \nCode: " + code + "\nfile path: " + filePath + "\nfile ID: " + fileID + "\n");
		// On code 13 the id and path are stored, then playback starts, and no download event is
		// sent for the success case.
		if(code == 13){
			GVoiceSDK.m_kRecordID = fileID;
			GVoiceSDK.m_kDownloadPath = filePath;
			GVoiceSDK.playRecord();
		} else {
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_DownloadRecord, code, "");
		}

	}

	public void OnPlayRecordedFile(int code, String filePath) {

		Log.d(TAG, "Play Finish! code: " + code);
		// Reports 0 whatever the code is.
		GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_StopPlay, 0, "");

	}

	//Valid Message Key 成功才能使用語音功能
	public void OnApplyMessageKey(int completeCode) {

		Log.d(TAG, "Get Message Key. completeCode: " + completeCode );
		// On code 7 the pending mode is applied before reporting. Any other code leaves the mode
		// unset but still returns m_nModeTemp as text.
		if( completeCode == 7 )  {
			GVoiceSDK.setMode(GVoiceSDK.m_nModeTemp); //Set the mode of voice engine
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_SetMode, 0, "" + GVoiceSDK.m_nModeTemp);
		} else {
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_SetMode, completeCode, "" + GVoiceSDK.m_nModeTemp);
		}

	}

	public void OnSpeechToText(int code, String fileID, String result){

		Log.d(TAG, "Result of OnSpeechToText: \nCode: " + code + "\nfileID: " + fileID + "\nresult: " + result + "\n");
		// On success the string holds the recognized text; on failure it holds the file id.
		if( code == 15 )
		{
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_SpeechToText, 0, result);
		} else {
			GVoiceSDK.CGVCallback(GVoiceSDK.EVENT_SpeechToText, code, fileID);
		}

	}

	public void OnRecording(char[] data, int length){
	}

};
