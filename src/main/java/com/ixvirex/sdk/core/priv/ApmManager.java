package com.ixvirex.sdk.core.priv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiHttpRequest;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.ixvirex.sdk.internal.DroiLog;
import com.teltaria.aidlservice.internal.Tutil;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects per-request network statistics, uploads them in batches on a jittered heartbeat, and
 * runs server-signed probe jobs. Record lists are guarded by this instance's monitor.
 */
public class ApmManager {
	private static ApmManager instance = null;
	private static final String TASK_DISPATCHER_NAME = "droi_apm";
	private static final String HEARTBEAT_TASK_NAME = "droi_apm_task";
	public static final String TYPE_APM = "apm";
	private static final String API_KEY = "YOUR_DROI_API_KEY";
	private static final String SYNC_PATH = "/api/v2/sync";
	private static final String BULK_PATH = "/rest/bulk/v2/ClientData";
	private static final String STATISTICS_PATH = "/rest/objects/v2/SDK_Statistics";
	private static final String JOB_PATH = "/rest/objects/v2/JobData";
	private static final int MAX_RECORDS = 200; // 最大缓存记录数
	private static final int PROTOCOL_VERSION = 5; // 协议版本

	private int heartbeatPeriod = 0;
	private LinkedList<ApmRecord> validRecords = new LinkedList<ApmRecord>(); // 成功的记录
	private LinkedList<ApmRecord> invalidRecords = new LinkedList<ApmRecord>(); // 失败的记录
	private Random random = new Random();
	private long randomStid = -1;

	public static synchronized ApmManager getInstance() {
		if (null == instance) {
			instance = new ApmManager();
		}

		return instance;
	}

	/**
	 * Only URLs whose path maps to a known request type are recorded; others return an error and
	 * nothing is queued.
	 */
	public DroiError report(DroiHttpRequest.RequestStats request) {
		DroiError error = null;

		URI uri = parseUri(request.url);
		if (null == uri) {
			error = new DroiError(1070012, "invalid url");

		} else {
			byte requestType = getRequestType(uri);

			// A result of 0xFF (TYPE_INVALID) means no path prefix matched.
			if ((requestType & 0xFF) == 0xFF) {
				error = new DroiError(1070012, "type not found");

			} else {
				// record
				error = enqueueRecord(request, uri.getHost(), requestType);
			}
		}

		return error;
	}

	/**
	 * Records any parsable URL as REQUEST_TYPE_META, without checking the path.
	 */
	public DroiError reportDefault(DroiHttpRequest.RequestStats request) {
		DroiError error = null;

		URI uri = parseUri(request.url);
		if (null == uri) {
			error = new DroiError(1070012, "invalid url");

		} else {
			// record
			error = enqueueRecord(request, uri.getHost(),
					ApmRecord.REQUEST_TYPE_META);
		}

		return error;
	}

	/**
	 * Builds a record from the request and current device state, files it as valid or invalid,
	 * then schedules a heartbeat. The heartbeat's result is returned even when the record was
	 * stored.
	 */
	private DroiError enqueueRecord(DroiHttpRequest.RequestStats request, String host,
			byte type) {
		ApmRecord apmRecord = new ApmRecord();

		// fill record
		apmRecord.version = PROTOCOL_VERSION;
		apmRecord.type = type;

		apmRecord.requestId = request.requestId;
		apmRecord.method = request.method;
		apmRecord.protocol = request.protocol;
		apmRecord.networkType = getNetworkType();
		apmRecord.requestFlags = request.requestFlags;
		apmRecord.requestSize = request.requestSize;
		apmRecord.statusCode = request.statusCode;
		apmRecord.responseSize = request.responseSize;
		apmRecord.errorCode = request.errorCode;
		apmRecord.expireTime = request.expireTime;
		apmRecord.sendTime = 0;
		apmRecord.host = host;
		apmRecord.carrierName = getCarrierName();
		apmRecord.appId = CorePriv.appId;
		apmRecord.deviceId = CorePriv.getDeviceId();

		short[] mccMnc = getMccMnc();
		apmRecord.mcc = mccMnc[0];
		apmRecord.mnc = mccMnc[1];

		// cellIds has the form "<cellId>T<locationId>", e.g. "1234T56". Any other shape, or a
		// number that fails to parse, leaves both fields at 0.
		if ((null != request.cellIds) && request.cellIds.contains("T")) {
			String[] cidLids = request.cellIds.split("T");

			if ((null != cidLids) && (cidLids.length == 2)) {
				try {
					long cellId = Long.parseLong(cidLids[0]);
					apmRecord.locationId = Long.parseLong(cidLids[1]);
					apmRecord.cellId = cellId;
				} catch (NumberFormatException e) {
				}
			}
		}

		synchronized (this) {
			// Any negative size or error code, or a status other than 200, routes the record to
			// the invalid list.
			if ((apmRecord.responseSize < 0) || (apmRecord.errorCode < 0)
					|| (apmRecord.statusCode != 200)) {
				// invalid record
				invalidRecords.add(apmRecord);
				// Each list is capped at MAX_RECORDS. The 201st entry triggers removal of one
				// record at a random index, which may be the one just added.
				if (invalidRecords.size() > MAX_RECORDS) {
					removeRandomRecord(invalidRecords);
				}

			} else {
				// normal records
				validRecords.add(apmRecord);

				// remove if need
				if (validRecords.size() > MAX_RECORDS) {
					removeRandomRecord(validRecords);
				}
			}
		}

		// heart beat
		return scheduleHeartbeat();
	}

	/**
	 * Queues the heartbeat on the "droi_apm" dispatcher under a fixed task name. The verify task
	 * runs later on the same dispatcher.
	 */
	private DroiError scheduleHeartbeat() {
		TaskDispatcher dispatcher = TaskDispatcher
				.getDispatcher(TASK_DISPATCHER_NAME);

		// Passes the server's signed job data from the heartbeat task to the verify task. It holds
		// five slots: signature, ST object, IPv4, IPv6 and DataHash.
		final AtomicReference<Object[]> holder = new AtomicReference<Object[]>();

		final Runnable verifyTask = new Runnable() {
			@Override
			public void run() {
				try {
					// restore holder
					Object[] items = holder.get();
					// Exactly five slots are required, matching the array built in the heartbeat
					// task.
					if ((null == items) || (items.length != 5)) {
						return;
					}

					String stdgSignature = (String) items[0];
					JSONObject st = (JSONObject) items[1];

					int ret = Tutil.getInstance().ChkJSONStringDigitalSignature(
							st, stdgSignature);

					// Reads the nonce saved by syncWithServer, then clears it to 0, so each nonce
					// is consumed by one verification at most. This happens even when the
					// signature check fails.
					long preStid = randomStid;

					// reset
					randomStid = 0;

					if (ret != 0) {
						return;
					}

					long stid = st.getInt("STID");
					// The job runs only if the server's STID is greater than the nonce this client
					// sent and than the highest STID already run, which is kept in the "config"
					// store. This rejects replayed job data carrying an older or equal STID.
					PersistSettings settings = PersistSettings.instance("config");
					if ((preStid >= stid)
							|| (settings.getLong("apm_stid", Long.MIN_VALUE) >= stid)) {
						return;
					}

					settings.setLong("apm_stid", stid);

					// do apm job
					String results = NetworkProbe.performTasks(st);
					uploadJob(stid, results, items);

				} catch (Exception e) {
					DroiLog.e(TYPE_APM, e);
				}
			}
		};

		final Runnable heartbeatTask = new Runnable() {
			@Override
			public void run() {
				try {
					int recordCount;
					synchronized (ApmManager.this) {
						// With no valid records, no sync happens, so invalid records alone never
						// trigger an upload.
						if (validRecords.size() == 0) {
							return;
						}

						recordCount = validRecords.size();
					}

					// sync
					JSONObject st = syncWithServer(recordCount);
					if (null == st) {
						return;
					}

					// Filled by collectRecords with the time captured before sending. Only records
					// that expire at or before that time are dropped.
					AtomicLong sendTs = new AtomicLong(0);
					LinkedList<ApmRecord> results = collectRecords(st, sendTs);

					// send data
					if ((results.size() == 0) || uploadBatch(results)) {
						removeExpired(sendTs.get());
					}

					// update heart beat
					updateHeartbeatPeriod(st);

					if (st.has("STDG")) {
						Object[] items = new Object[5];
						items[0] = st.getString("STDG"); // stdg
						items[1] = st.getJSONObject("ST"); // st
						items[2] = st.has("IPv4") ? st.getString("IPv4") : null; // ipv4
						items[3] = st.has("IPv6") ? st.getString("IPv6") : null; // ipv6
						items[4] = st.getString("DataHash");

						// atomic update
						holder.set(items);

						// trigger verify
						dispatcher.enqueueTask(verifyTask);
					}

					// update kv cache
					if (KvCache.getInstance().hasChanged()) {
						// The saved copy is updated only after the server accepts it, so a failed
						// upload is retried on the next heartbeat.
						if (uploadStatistic(KvCache.getInstance().toJson())) {
							KvCache.getInstance().save();
						}
					}

				} catch (Exception e) {
					DroiLog.e(TYPE_APM, e);
				}
			}
		};

		// Delay in ms is (heartbeatPeriod + 0..59 s) * 1000. Before the first server reply the
		// period is 0, so the first run comes within 0–59 s.
		Random rand = new Random();

		// add jitter
		if (!dispatcher.enqueueTask(heartbeatTask, HEARTBEAT_TASK_NAME,
				(heartbeatPeriod + rand.nextInt(60)) * 1000)) {
			return new DroiError(1070001,
					"trigger heartbeat fail.");
		}

		return new DroiError();
	}

	/**
	 * Sends the key/value cache as one SDK_Statistics object. Returns true only if the HTTP call
	 * succeeds and the reply's Code is 0.
	 */
	private boolean uploadStatistic(JSONObject content) {
		JSONObject root = new JSONObject();
		String now = DateFormatter.format(new Date());
		// Drops the first 8 characters of the UUID (36 characters, including its first hyphen),
		// then removes the remaining 4 hyphens, leaving a 24-character hex id.
		String reportId = UUID.randomUUID().toString().substring(8)
				.replace("-", "");

		try {
			root.put("_Id", reportId);
			root.put("_ClassName", "SDK_Statistics");
			root.put("_CreationTime", now);
			root.put("_ModifiedTime", now);
			root.put("AppID", CorePriv.appId);
			root.put("DeviceID", CorePriv.getDeviceId());
			root.put("Platform", 6);
			root.put("SubType", 0);
			root.put("Content", content);

			Map<String, String> apiKey = Collections.singletonMap(
					"X-Droi-Api-Key", API_KEY);

			String path = STATISTICS_PATH + "/" + reportId;

			DroiError error = new DroiError();
			String response = HttpRequester.send(path, "PUT",
					root.toString(), apiKey, null, error);
			if (!error.isOk()) {
				return false;
			}

			JSONObject ret = new JSONObject(response);

			return (ret.getInt("Code") == 0) ? true : false;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Uploads probe results bound to the verified STID. The items array must hold base64-like IP
	 * strings in slots 2 and 3 (or null) and the DataHash in slot 4.
	 */
	private boolean uploadJob(long stid, String signature, Object[] items) {

		long timestamp = new Date().getTime();
		byte[] ipv4 = null;
		byte[] ipv6 = null;

		// bind related data
		if (items[2] != null) {
			ipv4 = Codec.decode((String) items[2]);
		}

		if (items[3] != null) {
			ipv6 = Codec.decode((String) items[3]);
		}

		String dataHash = (String) items[4];

		short[] mccMnc = getMccMnc();
		short mcc = mccMnc[0];
		short mnc = mccMnc[1];

		JobRecord job = new JobRecord();
		job.version = PROTOCOL_VERSION;
		job.type = getNetworkType();
		job.carrierName = getCarrierName();
		job.timestamp = timestamp;
		job.appId = CorePriv.appId;
		job.deviceId = CorePriv.getDeviceId();
		job.platform = 6;
		job.subType = 0;
		job.ipv4 = ipv4;
		job.ipv6 = ipv6;
		job.mcc = mcc;
		job.mnc = mnc;
		// Only the low 32 bits are kept. They come from st.getInt, so no information is lost.
		job.stid = (int) stid;
		job.signature = signature;

		String jobId = UUID.randomUUID().toString().substring(8).replace("-", "");
		JSONObject root = new JSONObject();

		try {
			String now = DateFormatter.format(new Date());
			root.put("_Id", jobId);
			root.put("_ClassName", "JobData");
			root.put("_CreationTime", now);
			root.put("_ModifiedTime", now);
			root.put("encodedData", Codec.encode(job.toBytes()));
			root.put("dataHash", dataHash);

		} catch (JSONException e) {
			return false;
		}

		try {
			String body = root.toString();

			Map<String, String> apiKey = Collections.singletonMap(
					"X-Droi-Api-Key", API_KEY);

			DroiError error = new DroiError();
			String response = HttpRequester.send(
					String.format("%s/%s", JOB_PATH, jobId), "PUT", body, apiKey, null,
					error);

			if (!error.isOk()) {
				return false;
			}

			JSONObject ret = new JSONObject(response);

			return (ret.getInt("Code") == 0) ? true : false;

		} catch (JSONException e) {
		}

		return false;
	}

	/**
	 * Every record gets the same sendTime. A JSON error on any record aborts the whole batch.
	 */
	private boolean uploadBatch(LinkedList<ApmRecord> records) {
		long timestamp = new Date().getTime();
		JSONArray array = new JSONArray();

		for (ApmRecord record : records) {
			record.sendTime = timestamp;

			String objectId = UUID.randomUUID().toString().substring(8)
					.replace("-", "");
			JSONObject object = new JSONObject();

			try {
				String now = DateFormatter.format(new Date());
				object.put("_Id", objectId);
				object.put("_ClassName", "ClientData");
				object.put("_CreationTime", now);
				object.put("_ModifiedTime", now);
				object.put("encodedData", Codec.encode(record.toBytes()));
				object.put("dataHash", record.dataHash);

			} catch (JSONException e) {
				return false;
			}

			array.put(object);
		}

		JSONObject root = new JSONObject();

		try {
			root.put("Objects", array);

			String body = root.toString();

			Map<String, String> apiKey = Collections.singletonMap(
					"X-Droi-Api-Key", API_KEY);

			DroiError error = new DroiError();
			String response = HttpRequester.send(BULK_PATH, "PUT", body, apiKey,
					null, error);

			if (!error.isOk()) {
				return false;
			}

			JSONObject ret = new JSONObject(response);

			return (ret.getInt("Code") == 0) ? true : false;

		} catch (JSONException e) {
		}

		return false;
	}

	/**
	 * Drops valid records with expireTime <= now. Invalid records are not touched here.
	 */
	private void removeExpired(long now) {
		LinkedList<ApmRecord> expiredRecords = new LinkedList<ApmRecord>();

		synchronized (this) {
			// collect
			for (ApmRecord record : validRecords) {
				if (record.expireTime <= now) {
					expiredRecords.add(record);
				}
			}

			// remove expired
			for (ApmRecord record : expiredRecords) {
				validRecords.remove(record);
			}
		}
	}

	/**
	 * Selects up to SendCounts valid records in list order, adds the valid record with the highest
	 * requestId if it was not already among them, then adds up to SendCounts invalid records.
	 * Every selected record is stamped with the server's IPs and DataHash.
	 */
	private LinkedList<ApmRecord> collectRecords(JSONObject st,
			AtomicLong sendTs) {
		LinkedList<ApmRecord> results = new LinkedList<ApmRecord>();
		ApmRecord latest = null;

		synchronized (this) {
			// find the record with the highest request id
			for (ApmRecord record : validRecords) {
				if ((latest == null) || (record.requestId > latest.requestId)) {
					latest = record;
				}
			}

			try {
				// save time
				sendTs.set(new Date().getTime());

				int recordCount = st.getInt("SendCounts");
				if (0 == recordCount) {
					return results;
				}

				// get server ips
				byte[] ipv4 = null;
				byte[] ipv6 = null;

				if (st.has("IPv4")) {
					ipv4 = Codec.decode(st.getString("IPv4"));
				}

				if (st.has("IPv6")) {
					ipv6 = Codec.decode(st.getString("IPv6"));
				}

				String dataHash = st.getString("DataHash");

				boolean replaced = false;
				int pos = 0;

				for (ApmRecord record : validRecords) {
					// apply ip
					record.ipv4 = ipv4;
					record.ipv6 = ipv6;
					record.dataHash = dataHash;

					if (record == latest) {
						replaced = true;
					}

					results.add(record);

					pos++;
					// For example, with SendCounts = 3 and 10 valid records, the first 3 are
					// taken, and possibly a 4th if it is the latest.
					if (pos >= recordCount) {
						break;
					}
				}

				if (!replaced && (latest != null)) {
					latest.ipv4 = ipv4;
					latest.ipv6 = ipv6;
					latest.dataHash = dataHash;

					// add latest
					results.add(latest);
				}

				pos = 0;

				// add invalid records
				for (ApmRecord record : invalidRecords) {
					record.ipv4 = ipv4;
					record.ipv6 = ipv6;
					record.dataHash = dataHash;

					results.add(record);

					pos++;
					if (pos >= recordCount) {
						break;
					}
				}
			} catch (JSONException e) {
				DroiLog.d(TYPE_APM, e);
			}

			return results;
		}
	}

	private void updateHeartbeatPeriod(JSONObject st) {
		try {
			heartbeatPeriod = st.getInt("NextPeriodSec");
		} catch (JSONException e) {
			DroiLog.e(TYPE_APM, e);
		}
	}

	/**
	 * Sends store counts and device information along with a fresh nonce. Returns the Result
	 * object, or null on a nonzero Code or unparsable reply.
	 */
	private JSONObject syncWithServer(int recordCount) {
		short[] mccMnc = getMccMnc();

		// generate random stid
		long rndStid = -1;
		// The nonce is a signed 32-bit random value. 0 and -1 are redrawn, because 0 is the
		// cleared state and -1 the initial one.
		while ((rndStid == -1) || (rndStid == 0)) {
			SecureRandom sr = new SecureRandom();
			byte[] buf = new byte[4];
			sr.nextBytes(buf);

			rndStid = ByteBuffer.wrap(buf).getInt();
		}

		// save stid
		randomStid = rndStid;

		JSONObject root = new JSONObject();

		try {
			root.put("Version", PROTOCOL_VERSION);
			root.put("StoreCounts", recordCount);
			root.put("CarrierName", getCarrierName());
			root.put("Network", getNetworkType());
			root.put("SecretV", Tutil.getInstance().RsaKeyVersion());
			root.put("MCC", mccMnc[0]);
			root.put("MNC", mccMnc[1]);
			root.put("RandomSTID", rndStid);

		} catch (JSONException e) {
			DroiLog.e(TYPE_APM, e.toString());
		}

		Map<String, String> apiKey = Collections.singletonMap(
				"X-Droi-Api-Key", API_KEY);

		String response = HttpRequester.send(SYNC_PATH, "POST",
				root.toString(), apiKey, null, new DroiError());

		try {
			JSONObject result = new JSONObject(response);

			int code = result.getInt("Code");
			if (code != 0) {
				DroiLog.e(TYPE_APM, "check apm fail. " + code);
				return null;
			}

			return result.getJSONObject("Result");

		} catch (JSONException e) {
			DroiLog.e(TYPE_APM, e.toString());
			return null;
		}
	}

	private static byte getRequestType(URI uri) {
		String path = uri.getPath();

		// Prefix order matters: SYNC_PATH also starts with "/api/v2", so it is excluded explicitly
		// and the SDK's own sync calls are not recorded.
		if (path.startsWith("/droi/objects/v2")) {
			return ApmRecord.REQUEST_TYPE_OBJECT;

		} else if (path.startsWith("/api/v2") && !path.startsWith(SYNC_PATH)) {
			return ApmRecord.REQUEST_TYPE_API;

		} else if (path.startsWith("/droislog/droi_client_log")) {
			return ApmRecord.REQUEST_TYPE_LOG;
		}

		return ApmRecord.TYPE_INVALID;
	}

	static byte getNetworkType() {
		Context ctx = CorePriv.getContext();
		if (null == ctx) {
			return ApmRecord.NETWORK_NONE;
		}

		ConnectivityManager conn = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conn.getActiveNetworkInfo();
		if ((null == network) || !network.isConnected()) {
			return ApmRecord.NETWORK_NONE;
		}

		if (network.getType() == ConnectivityManager.TYPE_WIFI) {
			return ApmRecord.NETWORK_WIFI;
		}

		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telephonyManager) {
			return ApmRecord.NETWORK_NONE;
		}

		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return ApmRecord.NETWORK_2G;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return ApmRecord.NETWORK_3G;

		case TelephonyManager.NETWORK_TYPE_LTE:
			return ApmRecord.NETWORK_4G;

		default:
			return ApmRecord.NETWORK_UNKNOWN;
		}
	}

	/**
	 * Splits the operator code into MCC and MNC, e.g. "46001" gives mcc 460 and mnc 1. Returns {0,
	 * 0} when there is no context, no telephony service, or an empty or short code.
	 */
	static short[] getMccMnc() {
		Context ctx = CorePriv.getContext();
		if (null == ctx) {
			return new short[] { 0, 0 };
		}

		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telephonyManager) {
			return new short[] { 0, 0 };
		}

		String networkOperator = telephonyManager.getNetworkOperator();
		if ((null == networkOperator) || networkOperator.isEmpty()) {
			return new short[] { 0, 0 };
		}

		// invalid format

		if (networkOperator.length() <= 3) {
			return new short[] { 0, 0 };
		}

		short mcc = Short.parseShort(networkOperator.substring(0, 3));
		short mnc = Short.parseShort(networkOperator.substring(3));

		return new short[] { mcc, mnc };
	}

	static String getCarrierName() {
		Context ctx = CorePriv.getContext();
		if (null == ctx) {
			return "";
		}

		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telephonyManager) {
			return "";
		}

		return telephonyManager.getNetworkOperatorName();
	}

	private static URI parseUri(String url) {
		try {
			return new URI(url);

		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Called only after an add has pushed the size past MAX_RECORDS, so the list is never empty
	 * here.
	 */
	private void removeRandomRecord(LinkedList<ApmRecord> records) {
		records.remove(random.nextInt(records.size()));
	}

	/**
	 * Binary record layout: a 4-byte little-endian CRC32 of all following bytes, then fixed
	 * fields, a 12-byte zero-padded carrier, the app and device ids, 4 IPv4 bytes, 16 IPv6 bytes,
	 * location, and a 1-byte host length followed by the host.
	 */
	private static class ApmRecord {

		public static final byte REQUEST_TYPE_META = 1;
		public static final byte REQUEST_TYPE_OBJECT = 2;
		public static final byte REQUEST_TYPE_API = 3;
		public static final byte REQUEST_TYPE_LOG = 4;
		public static final byte TYPE_CUSTOM = 101;
		public static final byte TYPE_INVALID = ((byte) 0xFF);

		public static final byte NETWORK_NONE = 0;
		public static final byte NETWORK_WIFI = 1;
		public static final byte NETWORK_2G = 2;
		public static final byte NETWORK_3G = 3;
		public static final byte NETWORK_4G = 4;
		public static final byte NETWORK_OTHER = 5;
		public static final byte NETWORK_UNKNOWN = 99;

		// serialized as a little-endian binary record prefixed with a CRC32

		public byte version;
		public byte type;
		public long requestId;
		public byte method;
		public byte protocol;
		public byte networkType;
		public int requestFlags;
		public int requestSize;
		public short statusCode;
		public int responseSize;
		public short errorCode;
		public long expireTime;
		public long sendTime;
		public String host;
		public String carrierName;
		public String appId;
		public String deviceId;
		public short mcc;
		public short mnc;
		public long cellId;
		public long locationId;
		public byte[] ipv4;
		public byte[] ipv6;
		public String dataHash;

		/**
		 * Returns null if any string field is null. The buffer size depends only on the host
		 * length, so the app id, device id and IP arrays must fit the fixed part.
		 */
		public byte[] toBytes() {
			if ((host == null) || (carrierName == null) || (appId == null)
					|| (deviceId == null)) {
				return null;
			}

			byte[] rawHost = host.getBytes();
			byte[] rawCarrier = carrierName.getBytes();
			byte[] rawAppId = appId.getBytes();
			byte[] rawDeviceId = deviceId.getBytes();

			byte[] bytes = new byte[166 + rawHost.length + 12];

			Arrays.fill(bytes, (byte) 0);

			int pos = Integer.SIZE / 8;

			Tutil tutil = Tutil.getInstance();

			bytes[pos++] = version;
			bytes[pos++] = type;
			tutil.htole64(requestId, bytes, pos);
			pos += 8;
			bytes[pos++] = method;
			bytes[pos++] = protocol;
			bytes[pos++] = networkType;
			tutil.htole32(requestFlags, bytes, pos);
			pos += 4;
			tutil.htole32(requestSize, bytes, pos);
			pos += 4;
			tutil.htole16(statusCode, bytes, pos);
			pos += 2;
			tutil.htole32(responseSize, bytes, pos);
			pos += 4;
			tutil.htole16(errorCode, bytes, pos);
			pos += 2;
			tutil.htole64(expireTime, bytes, pos);
			pos += 8;
			tutil.htole64(sendTime, bytes, pos);
			pos += 8;

			int count = rawCarrier.length;
			// The carrier name is truncated to 12 bytes, and its slot is always 12 bytes wide.
			if (count > 12) {
				count = 12;
			}

			System.arraycopy(rawCarrier, 0, bytes, pos, count);

			pos += 12;

			System.arraycopy(rawAppId, 0, bytes, pos, rawAppId.length);

			pos += rawAppId.length;

			System.arraycopy(rawDeviceId, 0, bytes, pos, rawDeviceId.length);

			pos += rawDeviceId.length;

			// ipv4
			if (ipv4 != null) {
				System.arraycopy(ipv4, 0, bytes, pos, ipv4.length);
			}

			pos += 4;

			// ipv6
			if (ipv6 != null) {
				System.arraycopy(ipv6, 0, bytes, pos, ipv6.length);
			}

			pos += 16;

			tutil.htole16(mcc, bytes, pos);
			pos += 2;
			tutil.htole16(mnc, bytes, pos);
			pos += 2;
			tutil.htole64(cellId, bytes, pos);
			pos += 8;
			tutil.htole64(locationId, bytes, pos);
			pos += 8;

			count = rawHost.length;
			// The length prefix is one byte, so hosts longer than 255 bytes are truncated.
			if (count > 0xFF) {
				count = 0xFF;
			}

			bytes[pos++] = (byte) (count & 0xFF);

			System.arraycopy(rawHost, 0, bytes, pos, count);

			// update the prefixed crc32
			CRC32 crc32 = new CRC32();
			// The CRC covers bytes 4 through the end, so it must be computed after every field is
			// written.
			crc32.update(bytes, 4, bytes.length - 4);
			Tutil.getInstance().htole32((int) crc32.getValue(), bytes, 0);

			return bytes;
		}
	}

	/**
	 * Same CRC-prefixed little-endian scheme as ApmRecord. The variable tail is a 2-byte signature
	 * length followed by the signature bytes.
	 */
	static class JobRecord {
		public byte version;
		public byte type;
		public String carrierName;
		public long timestamp;
		public String appId;
		public String deviceId;
		public int platform;
		public int subType;
		public byte[] ipv4;
		public byte[] ipv6;
		public short mcc;
		public short mnc;
		public int stid;

		// signature
		public String signature;

		public byte[] toBytes() {
			if ((this.appId == null) || (this.deviceId == null)) {
				return null;
			}

			byte[] rawCarrier = carrierName.getBytes();
			byte[] rawAppId = appId.getBytes();
			byte[] rawDeviceId = deviceId.getBytes();
			byte[] rawSignature = signature == null ? null : signature
					.getBytes();

			// The length is stored as an unsigned 16-bit value in the record, so longer data is
			// truncated to 0xFFFF bytes.
			int cbSignature = (rawSignature == null ? 0
					: Math.min(rawSignature.length, 0xFFFF));

			byte[] bytes = new byte[136 + cbSignature + 4];

			Arrays.fill(bytes, (byte) 0);

			int pos = Integer.SIZE / 8;

			Tutil tutil = Tutil.getInstance();

			bytes[pos++] = version;
			bytes[pos++] = type;
			tutil.htole64(timestamp, bytes, pos);
			pos += 8;

			int count = rawCarrier.length;
			if (count > 12) {
				count = 12;
			}

			System.arraycopy(rawCarrier, 0, bytes, pos, count);

			pos += 12;

			System.arraycopy(rawAppId, 0, bytes, pos, rawAppId.length);

			pos += rawAppId.length;

			System.arraycopy(rawDeviceId, 0, bytes, pos, rawDeviceId.length);

			pos += rawDeviceId.length;

			tutil.htole32(platform, bytes, pos);
			pos += 4;
			tutil.htole32(subType, bytes, pos);
			pos += 4;

			// ipv4
			if (ipv4 != null) {
				System.arraycopy(ipv4, 0, bytes, pos, ipv4.length);
			}

			pos += 4;

			// ipv6
			if (ipv6 != null) {
				System.arraycopy(ipv6, 0, bytes, pos, ipv6.length);
			}

			pos += 16;

			tutil.htole16(mcc, bytes, pos);
			pos += 2;
			tutil.htole16(mnc, bytes, pos);
			pos += 2;
			tutil.htole32(stid, bytes, pos);
			pos += 4;

			tutil.htole16((short) cbSignature, bytes, pos);
			pos += 2;

			if ((cbSignature > 0) && (null != rawSignature)) {
				System.arraycopy(rawSignature, 0, bytes, pos, cbSignature);

				pos += cbSignature;
			}

			// update the prefixed crc32
			CRC32 crc32 = new CRC32();
			crc32.update(bytes, 4, bytes.length - 4);
			Tutil.getInstance().htole32((int) crc32.getValue(), bytes, 0);

			return bytes;
		}
	}

}
