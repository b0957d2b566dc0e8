// Stand-in for Tencent GCloudVoice's engine: a voice service without audio. Calls check their input and state, answer an error code or 0, and queue the notify events that Poll() delivers; uploaded recordings are kept in the app's files dir under their file id.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GCloudVoiceEngine {
	static final String TAG = "GCloudVoiceEngine";

	// Error codes returned by the calls.
	static final int GCLOUD_VOICE_SUCC = 0;
	static final int GCLOUD_VOICE_PARAM_NULL = 0x1001;
	static final int GCLOUD_VOICE_NEED_SETAPPINFO = 0x1002;
	static final int GCLOUD_VOICE_MODE_STATE_ERR = 0x1006;
	static final int GCLOUD_VOICE_PARAM_INVALID = 0x1007;
	static final int GCLOUD_VOICE_OPENFILE_ERR = 0x1008;
	static final int GCLOUD_VOICE_NEED_INIT = 0x1009;
	static final int GCLOUD_VOICE_REALTIME_STATE_ERR = 0x2001;
	static final int GCLOUD_VOICE_NEED_AUTHKEY = 0x3001;
	static final int GCLOUD_VOICE_RECORDING_ERR = 0x3002;
	static final int GCLOUD_VOICE_PATH_ACCESS_ERR = 0x3003;

	// Completion codes handed to the notify object.
	static final int GV_ON_JOINROOM_SUCC = 1;
	static final int GV_ON_QUITROOM_SUCC = 6;
	static final int GV_ON_MESSAGE_KEY_APPLIED_SUCC = 7;
	static final int GV_ON_UPLOAD_RECORD_DONE = 11;
	static final int GV_ON_DOWNLOAD_RECORD_DONE = 13;
	static final int GV_ON_DOWNLOAD_RECORD_ERROR = 14;
	static final int GV_ON_STT_SUCC = 15;
	static final int GV_ON_STT_ERROR = 17;
	static final int GV_ON_PLAYFILE_DONE = 21;

	static GCloudVoiceEngine s_Instance;

	Context m_Context;
	String m_AppId, m_AppKey, m_OpenId;
	boolean m_bInit, m_bPaused, m_bKeyApplied, m_bMicOpen, m_bSpeakerOpen;
	int m_nMode = 0;
	int m_nNextMemberId = 0;
	Map<String, Integer> m_Rooms = new LinkedHashMap<String, Integer>();
	String m_RecordingPath;
	long m_nRecordStart;
	String m_PlayingPath;
	IGCloudVoiceNotify m_Notify;
	final List<Runnable> m_Events = new ArrayList<Runnable>();

	public static synchronized GCloudVoiceEngine getInstance() {
		if (s_Instance == null)
			s_Instance = new GCloudVoiceEngine();
		return s_Instance;
	}

	public int init(Context context, Activity activity) {
		m_Context = context.getApplicationContext();
		return GCLOUD_VOICE_SUCC;
	}

	public int SetAppInfo(String appId, String appKey, String openId) {
		if (empty(appId) || empty(appKey) || empty(openId))
			return GCLOUD_VOICE_PARAM_NULL;
		m_AppId = appId;
		m_AppKey = appKey;
		m_OpenId = openId;
		Log.i(TAG, "SetAppInfo appId " + appId + " openId " + openId);
		return GCLOUD_VOICE_SUCC;
	}

	public int Init() {
		if (m_AppId == null)
			return GCLOUD_VOICE_NEED_SETAPPINFO;
		m_bInit = true;
		return GCLOUD_VOICE_SUCC;
	}

	public int SetNotify(IGCloudVoiceNotify notify) {
		if (notify == null)
			return GCLOUD_VOICE_PARAM_NULL;
		m_Notify = notify;
		return GCLOUD_VOICE_SUCC;
	}

	// 0 real-time, 1 messages, 2 translation.
	public int SetMode(int mode) {
		if (!m_bInit)
			return GCLOUD_VOICE_NEED_INIT;
		if (mode < 0 || mode > 2)
			return GCLOUD_VOICE_PARAM_INVALID;
		if (mode != 0 && !m_Rooms.isEmpty())
			return GCLOUD_VOICE_MODE_STATE_ERR;
		m_nMode = mode;
		return GCLOUD_VOICE_SUCC;
	}

	/**
	 * No key is fetched from a server, unlike GCloudVoice; the flag is set at once and the success
	 * event is queued for Poll().
	 */
	public int ApplyMessageKey(int msTimeout) {
		if (!m_bInit)
			return GCLOUD_VOICE_NEED_INIT;
		if (m_nMode == 0)
			return GCLOUD_VOICE_MODE_STATE_ERR;
		m_bKeyApplied = true;
		queue(n -> n.OnApplyMessageKey(GV_ON_MESSAGE_KEY_APPLIED_SUCC));
		return GCLOUD_VOICE_SUCC;
	}

	/**
	 * Here msTimeout is ignored by every call that takes it: the room is joined at once, while
	 * GCloudVoice joins through its servers within the timeout.
	 */
	public int JoinTeamRoom(String roomName, int msTimeout) {
		return join(roomName, 0);
	}

	public int JoinNationalRoom(String roomName, int role, int msTimeout) {
		if (role != 1 && role != 2)
			return GCLOUD_VOICE_PARAM_INVALID;
		return join(roomName, role);
	}

	int join(final String roomName, int role) {
		if (!m_bInit)
			return GCLOUD_VOICE_NEED_INIT;
		if (m_nMode != 0)
			return GCLOUD_VOICE_MODE_STATE_ERR;
		if (empty(roomName))
			return GCLOUD_VOICE_PARAM_NULL;
		if (m_Rooms.containsKey(roomName))
			return GCLOUD_VOICE_REALTIME_STATE_ERR;
		final int memberId = m_nNextMemberId++;
		m_Rooms.put(roomName, memberId);
		Log.i(TAG, "Join room " + roomName + " role " + role + " as member " + memberId);
		queue(n -> n.OnJoinRoom(GV_ON_JOINROOM_SUCC, roomName, memberId));
		return GCLOUD_VOICE_SUCC;
	}

	public int QuitRoom(final String roomName, int msTimeout) {
		if (!m_bInit)
			return GCLOUD_VOICE_NEED_INIT;
		if (m_Rooms.remove(roomName) == null)
			return GCLOUD_VOICE_REALTIME_STATE_ERR;
		queue(n -> n.OnQuitRoom(GV_ON_QUITROOM_SUCC, roomName));
		return GCLOUD_VOICE_SUCC;
	}

	public int OpenMic() {
		return mic(true);
	}

	public int CloseMic() {
		return mic(false);
	}

	// The local member of each room starts (1) or stops (0) talking.
	int mic(boolean bOpen) {
		if (!m_bInit)
			return GCLOUD_VOICE_NEED_INIT;
		if (m_Rooms.isEmpty())
			return GCLOUD_VOICE_REALTIME_STATE_ERR;
		// No microphone is opened and no audio is sent, unlike GCloudVoice; only this flag and the
		// queued member event change.
		m_bMicOpen = bOpen;
		final int[] members = new int[m_Rooms.size() * 2];
		int i = 0;
		for (int memberId : m_Rooms.values()) {
			members[i++] = memberId;
			members[i++] = bOpen ? 1 : 0;
		}
		queue(n -> n.OnMemberVoice(members, members.length / 2));
		return GCLOUD_VOICE_SUCC;
	}

	public int OpenSpeaker() {
		return speaker(true);
	}

	public int CloseSpeaker() {
		return speaker(false);
	}

	int speaker(boolean bOpen) {
		if (!m_bInit)
			return GCLOUD_VOICE_NEED_INIT;
		if (m_Rooms.isEmpty())
			return GCLOUD_VOICE_REALTIME_STATE_ERR;
		// No audio is played, unlike GCloudVoice; only this flag changes.
		m_bSpeakerOpen = bOpen;
		return GCLOUD_VOICE_SUCC;
	}

	int offline() {
		if (!m_bInit)
			return GCLOUD_VOICE_NEED_INIT;
		if (m_nMode == 0)
			return GCLOUD_VOICE_MODE_STATE_ERR;
		if (!m_bKeyApplied)
			return GCLOUD_VOICE_NEED_AUTHKEY;
		return GCLOUD_VOICE_SUCC;
	}

	public int StartRecording(String filePath) {
		int err = offline();
		if (err != GCLOUD_VOICE_SUCC)
			return err;
		if (empty(filePath))
			return GCLOUD_VOICE_PARAM_NULL;
		if (m_RecordingPath != null)
			return GCLOUD_VOICE_RECORDING_ERR;
		// Nothing is captured from the microphone here, unlike GCloudVoice; only the path and the
		// start time are kept until StopRecording.
		m_RecordingPath = filePath;
		m_nRecordStart = System.currentTimeMillis();
		return GCLOUD_VOICE_SUCC;
	}

	// Writes the recording (no audio: who recorded it and when) to the path given at the start.
	public int StopRecording() {
		int err = offline();
		if (err != GCLOUD_VOICE_SUCC)
			return err;
		if (m_RecordingPath == null)
			return GCLOUD_VOICE_RECORDING_ERR;
		String path = m_RecordingPath;
		m_RecordingPath = null;
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(("GCloudVoice recording\nopenid=" + m_OpenId + "\nstart=" + m_nRecordStart
					+ "\nms=" + (System.currentTimeMillis() - m_nRecordStart) + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "StopRecording: " + e);
			return GCLOUD_VOICE_PATH_ACCESS_ERR;
		}
		return GCLOUD_VOICE_SUCC;
	}

	public int UploadRecordedFile(final String filePath, int msTimeout) {
		int err = offline();
		if (err != GCLOUD_VOICE_SUCC)
			return err;
		File file = new File(filePath);
		if (!file.isFile())
			return GCLOUD_VOICE_OPENFILE_ERR;
		// The copy goes to stored(), in this app's files dir and not to GCloudVoice's servers, so
		// this file id can be downloaded only by this app on this device.
		final String fileId = UUID.randomUUID().toString().replace("-", "");
		try {
			Files.copy(file.toPath(), stored(fileId).toPath());
		} catch (IOException e) {
			Log.e(TAG, "UploadRecordedFile: " + e);
			return GCLOUD_VOICE_PATH_ACCESS_ERR;
		}
		queue(n -> n.OnUploadFile(GV_ON_UPLOAD_RECORD_DONE, filePath, fileId));
		return GCLOUD_VOICE_SUCC;
	}

	public int DownloadRecordedFile(final String fileId, final String filePath, int msTimeout) {
		int err = offline();
		if (err != GCLOUD_VOICE_SUCC)
			return err;
		if (empty(fileId) || empty(filePath))
			return GCLOUD_VOICE_PARAM_NULL;
		int code = GV_ON_DOWNLOAD_RECORD_DONE;
		try {
			Files.copy(stored(fileId).toPath(), new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.e(TAG, "DownloadRecordedFile " + fileId + ": " + e);
			code = GV_ON_DOWNLOAD_RECORD_ERROR;
		}
		final int result = code;
		queue(n -> n.OnDownloadFile(result, filePath, fileId));
		return GCLOUD_VOICE_SUCC;
	}

	// No audio: playing ends at the next Poll().
	public int PlayRecordedFile(final String filePath) {
		int err = offline();
		if (err != GCLOUD_VOICE_SUCC)
			return err;
		if (empty(filePath) || !new File(filePath).isFile())
			return GCLOUD_VOICE_OPENFILE_ERR;
		m_PlayingPath = filePath;
		Log.i(TAG, "Playing " + filePath);
		queue(n -> {
			if (filePath.equals(m_PlayingPath)) {
				m_PlayingPath = null;
				n.OnPlayRecordedFile(GV_ON_PLAYFILE_DONE, filePath);
			}
		});
		return GCLOUD_VOICE_SUCC;
	}

	public int StopPlayFile() {
		int err = offline();
		if (err != GCLOUD_VOICE_SUCC)
			return err;
		m_PlayingPath = null;
		return GCLOUD_VOICE_SUCC;
	}

	// No recognition without audio: the text names the recording it was made from.
	public int SpeechToText(final String fileId, int msTimeout, final int language) {
		int err = offline();
		if (err != GCLOUD_VOICE_SUCC)
			return err;
		if (empty(fileId))
			return GCLOUD_VOICE_PARAM_NULL;
		final File file = stored(fileId);
		queue(n -> {
			if (file.isFile())
				n.OnSpeechToText(GV_ON_STT_SUCC, fileId, "[voice message " + fileId + ", " + file.length() + " bytes, language " + language + "]");
			else
				n.OnSpeechToText(GV_ON_STT_ERROR, fileId, "");
		});
		return GCLOUD_VOICE_SUCC;
	}

	// Delivers the events queued so far; events queued while delivering wait for the next Poll().
	public int Poll() {
		List<Runnable> events;
		synchronized (m_Events) {
			if (m_bPaused || m_Notify == null || m_Events.isEmpty())
				return GCLOUD_VOICE_SUCC;
			events = new ArrayList<Runnable>(m_Events);
			m_Events.clear();
		}
		for (Runnable event : events)
			event.run();
		return GCLOUD_VOICE_SUCC;
	}

	public int Pause() {
		m_bPaused = true;
		return GCLOUD_VOICE_SUCC;
	}

	public int Resume() {
		m_bPaused = false;
		return GCLOUD_VOICE_SUCC;
	}

	interface Event {
		void deliver(IGCloudVoiceNotify notify);
	}

	void queue(final Event event) {
		synchronized (m_Events) {
			m_Events.add(() -> event.deliver(m_Notify));
		}
	}

	// The service's copy of an uploaded recording.
	File stored(String fileId) {
		File dir = new File(m_Context.getFilesDir(), "gcloudvoice_server");
		dir.mkdirs();
		return new File(dir, fileId);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
