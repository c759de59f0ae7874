/*
 * Android Service that exposes an ICoreService binder for client calls. Cloud calls are wrapped in
 * CloudCallTask and run on a small TaskDispatcherPool, either blocking the binder thread or
 * reporting through a callback. Numbered method calls go to a static handler registry, which is
 * filled by "docker" classes that onCreate loads by name. onStartCommand probes a named local
 * socket and starts a LocalServerThread only when no other server answers. That thread hands each
 * connecting peer the package name, device id and version, and steps down when a peer reports a
 * newer version. The device id is reconciled between two PersistSettings stores and UidStorage.
 */
package com.ixvirex.sdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.ixvirex.sdk.DroiExceptionErrorCode;
import com.ixvirex.sdk.core.priv.CorePriv;
import com.ixvirex.sdk.core.priv.FileDescriptorHelper;
import com.ixvirex.sdk.core.priv.PersistSettings;
import com.ixvirex.sdk.core.priv.TaskDispatcherPool;
import com.ixvirex.sdk.core.priv.UidStorage;
import com.ixvirex.sdk.core.priv.VersionUtils;
import com.ixvirex.sdk.internal.DroiLog;
import com.teltaria.aidlservice.internal.ServerConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.UUID;

public class CoreService extends Service {
	public static final String TAG = "CoreService";
	public static final String KEY_ERR_MSG = "key_err_msg";
	public static final String KEY_ERR_CODE = "key_err_code";
	public static final String KEY_PFD = "key_pfd";
	public static final String KEY_BINDER = "key_binder";
	public static final String KEY_STRING = "key_string";
	public static final String KEY_NOT_COMP = "key_not_comp";
	public static final String HEADER_APP_ID = "X-Droi-AppID";
	public static final String HEADER_PLATFORM_KEY = "X-Droi-Platform-Key";
	public static final String HEADER_DEVICE_ID = "X-Droi-DeviceID";
	/**
	 * Static, so it outlives any one service instance; keys come from
	 * CoreServiceDocker.makeHandlerCode, and registerHandler keeps the first handler stored for a
	 * code.
	 */
	static SparseArray<CoreServiceHandler> handlers = new SparseArray<CoreServiceHandler>();
	CloudClient cloudClient = null;
	/**
	 * Stays null if the pool constructor throws in onCreate; CloudCallTask then treats the call as
	 * not queued.
	 */
	TaskDispatcherPool taskPool;
	/**
	 * Set only after this instance starts its own server thread and never cleared, so later start
	 * commands skip the socket probe.
	 */
	private boolean serverStarted = false;
	/**
	 * Name handed to SocketLock so that the probe and start of the local server in onStartCommand
	 * run under that lock.
	 */
	public final static String LOCKER_NAME = "com.ixvirex.openplatform.service.global.locker.name";

	/**
	 * Reconciles the device id from three sources: the "global_config" store, the "config" store
	 * and UidStorage, or a freshly generated id. The stored preference value wins over UidStorage
	 * and is pushed back into it when they differ. Example: global_config empty, config holds
	 * (5,7), UidStorage holds (5,7). corruptedMark becomes 1, (5,7) is taken from config, no
	 * saveUid call is made since it matches, and (5,7) is copied into global_config. A new array
	 * is always returned.
	 */
	public static long[] fetchDeviceID(CloudClient client) {
		if (client == null) {
			Context c = CorePriv.getContext();
			client = new CloudClient(c);
		}
		PersistSettings warehouse = PersistSettings.instance("global_config");
		PersistSettings localSettings = PersistSettings.instance("config");

		// Elapsed time is measured only for the log line below.
		long startTime = SystemClock.elapsedRealtime();
		long corruptedMark = 0;
		long uidU = warehouse.getLong("uid_u", 0);
		long uidL = warehouse.getLong("uid_l", 0);
		long[] result = UidStorage.readUid();
		// svr_from_fos is written only while it is still 0, so it records just the first outcome:
		// 1 when UidStorage already had an id, 2 when one had to be generated.
		int flag = localSettings.getInt("svr_from_fos", 0);
		if (result == null) {
			result = client.generateUid();
			if (flag == 0) {
				localSettings.setInt("svr_from_fos", 2);
			}
		} else if (flag == 0) {
			localSettings.setInt("svr_from_fos", 1);
		}

		// A zero in either half counts as missing; falling back to "config" also flags
		// global_config for rewriting at the end.
		if (uidU == 0 || uidL == 0) {
			uidU = localSettings.getLong("uid_u", 0);
			uidL = localSettings.getLong("uid_l", 0);
			corruptedMark = 1;
		}

		// Neither store has a usable id, so the UidStorage or generated value is adopted and saved
		// into "config".
		if (uidU == 0 || uidL == 0) {
			uidU = result[0];
			uidL = result[1];

			localSettings.setLong("uid_u", uidU);
			localSettings.setLong("uid_l", uidL);
		} else if (uidU != result[0] || uidL != result[1]) {
			client.saveUid(uidU, uidL);
		}

		// Repairs global_config with whatever id was settled on once it was found missing.
		if (corruptedMark == 1) {
			warehouse.setLong("uid_u", uidU);
			warehouse.setLong("uid_l", uidL);
		}
		long delta = (SystemClock.elapsedRealtime() - startTime);
		
		DroiLog.i(TAG, "generate uid time: " + delta + " ms");
		
		return new long[] { uidU, uidL };
	}

	/**
	 * Reads only the two preference stores and never generates or fetches an id. It falls back to
	 * "config" only when both halves in global_config are zero, unlike fetchDeviceID, which falls
	 * back when either half is zero. It returns null when nothing is stored, and otherwise the
	 * UUID string built from (upper, lower).
	 */
	public static String getStoredDeviceId() {
		PersistSettings warehouse = PersistSettings.instance("global_config");
		PersistSettings localSettings = PersistSettings.instance("config");
		long uidU = warehouse.getLong("uid_u", 0);
		long uidL = warehouse.getLong("uid_l", 0);

		if (uidU == 0 && uidL == 0) {
			uidU = localSettings.getLong("uid_u", 0);
			uidL = localSettings.getLong("uid_l", 0);
		}
		String result;
		if (uidU != 0 || uidL != 0) {
			result = new UUID(uidU, uidL).toString();
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Starts at most one local server per service instance. It takes the socket lock for up to 100
	 * ms, probes SOCKET_NAME, and starts the thread only if nothing answered and none exists yet.
	 * If this instance ends up with no server, it calls stopSelf.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean started = false;
		DroiLog.i(TAG, "onStartCommand " + serverStarted + ", pkg: " + getPackageName());
		if (!serverStarted) {
			SocketLock locker = new SocketLock(LOCKER_NAME);
			// On timeout nothing is probed or started; this instance then stops itself unless it
			// already runs a server.
			if (locker.timedLock(100)) {
				try {
					boolean localServerRunning = isLocalServerRunning();
					DroiLog.d(TAG, "Local server exists.");
					if (serverThread == null) {
						if (!localServerRunning) {
							serverThread = new LocalServerThread(this);
							serverThread.start();
							started = true;
							serverStarted = true;
						}
					}
				} finally {
					// Releasing in finally frees the lock even when the probe or thread start
					// throws.
					locker.release();
				}
			} else {
				DroiLog.i(TAG, "Try lock timeout");
			}
		}
		// started covers this call and serverStarted covers earlier calls; if both are false, this
		// instance hosts no server.
		if (!started && !serverStarted) {
			stopSelf();
			DroiLog.i(TAG, "stopSelf with intent. intent is " + intent.toString());
		} else {
			DroiLog.i(TAG, "service starting with intent. intent is " + intent.toString());
		}
		
		// After the process is killed, the system does not recreate the service unless another
		// start command arrives.
		return START_NOT_STICKY;
	}

	/**
	 * Errors from dispatcher initialization and pool creation are swallowed, so the service still
	 * comes up, possibly without a task pool. It then applies any developer IP list, builds the
	 * cloud client, registers the connectivity receiver and loads the docker modules.
	 */
	@Override
	public void onCreate() {
		DroiLog.i(TAG, "CoreService::onCreate");
		try {
			TaskDispatcher.initialize();
		} catch (Exception e) {
		}
		// The pool runs three worker threads and accepts at most ten queued tasks. An enqueueTask
		// result of null is treated everywhere as "not queued".
		int TASKPOOL_THREADNUM = 3;
		int TASK_MAXNUM_IN_QUEUE = 10;
		try {
			taskPool = new TaskDispatcherPool(TASKPOOL_THREADNUM, TASK_MAXNUM_IN_QUEUE);
		} catch (Exception e) {
		}
		
		// A developer IP list saved under dev_config/iplist replaces ServerConfig.ipList for this
		// process.
		PersistSettings conf = PersistSettings.instance(DEV_CONFIG);
		String devList = conf.getString(IPLIST, null);
		if (devList != null) {
			ServerConfig.ipList = devList;
			DroiLog.i(TAG, "Read DEV IP LIST server");
		}
		
		cloudClient = new CloudClient(getApplicationContext());
		
		CoreServiceHelper.registerNetworkReceiver(getApplicationContext());
		
		// Each named class is instantiated and started only if it exists and extends
		// CoreServiceDocker; otherwise it is skipped with a warning.
		loadDocker("com.ixvirex.sdk.core.CoreServiceHelper");
		loadDocker("com.ixvirex.sdk.core.Utility");
	}

	/**
	 * Header bundle for cloud calls; the device id entry may be null when no id has been stored
	 * yet.
	 */
	public static Bundle createDefaultBundleForCloudCall() {
		Bundle bundle = new Bundle();
		bundle.putString(HEADER_APP_ID, CorePriv.appId);
		bundle.putString(HEADER_PLATFORM_KEY, CorePriv.platformKey);
		bundle.putString(HEADER_DEVICE_ID, getStoredDeviceId());
		return bundle;
	}

	/**
	 * Tears down in reverse of setup: receiver, server socket, then dockers. The static handlers
	 * registry is not cleared, so a later onCreate's registerHandler calls return false and the
	 * earlier handlers stay in place.
	 */
	@Override
	public void onDestroy() {
		CoreServiceHelper.unregisterNetworkReceiver(this);
		if (serverThread != null) {
			serverThread.shutdown();
		}
		DroiLog.i(TAG, "CoreService::onDestroy");
		// dockers is static and cleared right after, so each loaded docker gets endCoreService
		// once per destroy.
		for (CoreServiceDocker docker : dockers) {
			docker.endCoreService();
		}
		dockers.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		DroiLog.i(TAG, "onBind. Intent is " + intent.toString());
		return binder;
	}

	/**
	 * Returning false means onRebind is not called when clients bind again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		DroiLog.i(TAG, "onUnbind. Intent is " + intent.toString());
		return false;
	}

	/**
	 * Binder calls run on binder threads. Cloud calls go through CloudCallTask and the shared
	 * taskPool, and numbered calls go through the handlers registry.
	 */
	final ICoreService.Stub binder = new ICoreService.Stub() {
		@Override
		public Bundle sendAnalyticsData(Bundle headers, long seq, ParcelFileDescriptor pfd)
				throws RemoteException {
			return null;
		}

		// Blocks the calling binder thread until the pool has run the request. It returns null
		// when the pool is missing or refuses the task, and otherwise a bundle in the form
		// described at callSync.
		@Override
		public Bundle callCloudService(Bundle header, String path, ParcelFileDescriptor pfd) {
			// The request body is read fully into memory from the descriptor; a null descriptor
			// means no body.
			byte[] bytes = (pfd == null ? null : FileDescriptorHelper.toBytes(pfd));
			String appId = header.getString(HEADER_APP_ID);
			String platformKey = header.getString(HEADER_PLATFORM_KEY);
			boolean keyNotComp = header.getBoolean(KEY_NOT_COMP, false);
			CloudCallTask task = new CloudCallTask(cloudClient, appId, platformKey, path, keyNotComp, bytes);
			return task.callSync(taskPool);
		}

		// Queues the request and returns at once; results reach cb through CloudCallTask.
		@Override
		public void callCloudServiceInBackground(Bundle header, String path, ParcelFileDescriptor pfd,
				IBackgroundBundleCallback cb) throws RemoteException {
			byte[] bytes = (pfd == null ? null : FileDescriptorHelper.toBytes(pfd));
			String appId = header.getString(HEADER_APP_ID);
			String platformKey = header.getString(HEADER_PLATFORM_KEY);
			boolean keyNotComp = header.getBoolean(KEY_NOT_COMP, false);
			CloudCallTask task = new CloudCallTask(cloudClient, appId, platformKey, path, keyNotComp, bytes, cb);
			// A refused task is reported right away as a failure with a message, since run will
			// never be called for it.
			if (!task.callAsync(taskPool) && cb != null) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_ERR_MSG, "callCloudService fail. task not queued");
				cb.result(false, bundle);
			}
		};

		// Runs the handler synchronously on the binder thread; an unregistered code yields null.
		@Override
		public Bundle callMethod(int methodCode, Bundle in) throws RemoteException {
			CoreServiceHandler handler = handlers.get(methodCode);
			if (handler != null) {
				return handler.process(in);
			}
			DroiLog.e(TAG, "Cannot find method handler");
			return null;
		};

		// An unregistered code returns without calling the callback. Otherwise the handler runs on
		// the pool: an exception becomes success=false with a null bundle, and a refused enqueue
		// reports false with null straight away.
		@Override
		public void callMethodInBackground(
				final int methodCode,
				final Bundle in,
				final IBackgroundBundleCallback callback) throws RemoteException {
			final CoreServiceHandler handler = handlers.get(methodCode);
			if (handler == null) {
				return;
			}
			if (taskPool.enqueueTask(new Runnable() {
				@Override
				public void run() {
					Boolean success = true;
					Bundle bundle = null;
					try {
						bundle = handler.process(in);
					} catch (Exception e) {
						success = false;
					}
					if (callback != null) {
						try {
							callback.result(success, bundle);
						} catch (RemoteException e) {
							DroiLog.w(TAG, e);
						}
					}
				}
			}) == null && callback != null) {
				callback.result(false, null);
			}
		}
	};
	
	/**
	 * Loads by reflection using the public no-arg constructor. The docker is added to the static
	 * list before startCoreService, so onDestroy will end it even if start misbehaves.
	 */
	private void loadDocker(String className) {
		try {
			Class<?> clazz = Class.forName(className);
			try {
				Object obj = clazz.newInstance();
				if (obj instanceof CoreServiceDocker) {
					CoreServiceDocker docker = (CoreServiceDocker)obj;
					dockers.add(docker);
					docker.startCoreService();
					DroiLog.i(TAG, "Load docker class - " + className);
				}
			} catch (Exception e) {
				DroiLog.w(TAG, "Cannot load class : " + className);
			}
		} catch (ClassNotFoundException e) {
			DroiLog.w(TAG, "Cannot load class : " + className);
		}
	}

	/**
	 * One cloud request, used either synchronously through callSync, where the caller waits on
	 * lock, or asynchronously through callAsync, where results go to callback. run always notifies
	 * lock when it finishes, whether or not it succeeded.
	 */
	static class CloudCallTask implements Runnable {
		private final CloudClient client;
		private final IBackgroundBundleCallback callback;
		private final String appId;
		private final String platformKey;
		private final String path;
		private final byte[] body;
		private final String deviceId;
		/**
		 * errorMessage, errorCode and resultBytes are written on the pool thread before run
		 * notifies under lock. The waiting thread reacquires lock before reading them, so it sees
		 * those writes.
		 */
		private String errorMessage;
		private int errorCode;
		private byte[] resultBytes;
		private final boolean notCompressed;
		private final Object lock = new Object();

		@Override
		public void run() {
			try {
				sendRequest();
			} catch (Exception e) {
				DroiLog.w(TAG, e);
				errorMessage = e.toString();
				if (callback != null) {
					try {
						Bundle bundle = new Bundle();
						bundle.putString(KEY_ERR_MSG, errorMessage);
						callback.result(false, bundle);
					} catch (RemoteException e1) {
						DroiLog.w(TAG, e1);
					}
				}
			} finally {
				// notify happens in finally so a waiting callSync wakes even when sendRequest
				// throws.
				synchronized (lock) {
					lock.notify();
				}
			}
		}

		/**
		 * The device id is captured once, here, from stored preferences, so it reflects the value
		 * at queue time.
		 */
		public CloudCallTask(CloudClient client, String appId, String platformKey, String path,
				boolean notCompressed, byte[] body, IBackgroundBundleCallback callback) {
			this.client = client;
			this.appId = appId;
			this.platformKey = platformKey;
			this.path = path;
			this.notCompressed = notCompressed;
			this.body = body;
			this.callback = callback;
			this.deviceId = getStoredDeviceId();
		}

		public CloudCallTask(CloudClient client, String appId, String platformKey, String path,
				boolean notCompressed, byte[] body) {
			this(client, appId, platformKey, path, notCompressed, body, null);
		}

		/**
		 * The returned bundle holds KEY_ERR_MSG on failure or KEY_PFD with the response body on
		 * success. KEY_ERR_CODE is added only when nonzero. Null is returned if there is no pool,
		 * the task is refused, or waiting fails.
		 */
		public Bundle callSync(TaskDispatcherPool pool) {
			if (pool == null) {
				return null;
			}

			try {
				// Enqueueing while holding lock matters: the worker's notify needs the same
				// monitor, so it cannot fire before wait has released it, and the wakeup cannot be
				// lost.
				synchronized (lock) {
					if (pool.enqueueTask(this) == null) {
						return null;
					}
					lock.wait();
				}

				Bundle bundle = new Bundle();
				if (errorMessage != null) {
					bundle.putString(KEY_ERR_MSG, errorMessage);
				} else {
					bundle.putParcelable(KEY_PFD, FileDescriptorHelper.fromByteArray(resultBytes));
				}
				if (errorCode != 0) {
					bundle.putInt(KEY_ERR_CODE, errorCode);
				}
				return bundle;
			} catch (Exception e) {
				DroiLog.w(TAG, e);
				return null;
			}
		}

		public boolean callAsync(TaskDispatcherPool pool) {
			// False means the task will never run, so no callback will come from it.
			return ((pool == null || pool.enqueueTask(this) == null) ? false : true);
		}

		/**
		 * Builds the request with app id, platform key and, if known, device id. It records
		 * success or failure in the task fields, then, with a callback, reports them. The callback
		 * gets true whenever a response arrived, with the outcome carried in the bundle.
		 */
		private void sendRequest() throws RemoteException {
			CloudClient.Request request = CloudClient.Request.create(path, body);
			request.addHeader(HEADER_APP_ID, appId);
			request.addHeader(HEADER_PLATFORM_KEY, platformKey);
			if (deviceId != null) {
				request.addHeader(HEADER_DEVICE_ID, deviceId);
			}
			request.setNotCompressed(notCompressed);

			CloudClient.Response response = client.send(request);

			// Either a non-200 status or a nonzero service error code counts as failure. Example:
			// status 200 with error 3 gives ERR_UNKNOW_ERROR (255), and status 404 gives
			// ERR_TARGET_INTERPRET_FAIL (5).
			if (response.getStatus() != 200 || response.getErrorCode() != 0) {
				errorMessage = "callCloudService fail. status: " + response.getStatus() + ", error: "
						+ response.getErrorCode();
				errorCode = DroiExceptionErrorCode.toErrorCode(response.getStatus());
				resultBytes = null;
			} else {
				errorMessage = null;
				errorCode = 0;
				resultBytes = response.getBody();
			}

			// All three keys are always written here: the message is null on success, and the
			// descriptor wraps null bytes on failure.
			if (callback != null) {
				Bundle bundle = new Bundle();
				bundle.putString(KEY_ERR_MSG, errorMessage);
				bundle.putInt(KEY_ERR_CODE, errorCode);
				bundle.putParcelable(KEY_PFD, FileDescriptorHelper.fromByteArray(resultBytes));
				callback.result(true, bundle);
			}
		}
	}

	/**
	 * True only if a server on SOCKET_NAME accepts the connection and the full exchange completes
	 * without an exception; the three reply lines are read and discarded. Sending this service's
	 * version lets an older server compare it and shut itself down.
	 */
	private boolean isLocalServerRunning() {
		LocalSocket socket = new LocalSocket();
		try {
			DroiLog.d(TAG, "Connect to Local server exists");
			socket.connect(new LocalSocketAddress(SOCKET_NAME));
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			// current version send to old client version. old client will shutdown local server right now
			writer.write(Core.getCoreServiceVersion() + "\n");
			writer.flush();
			// The server writes exactly these three lines in this order before closing, as in
			// LocalServerThread.run.
			String line = reader.readLine(); // Package name
			line = reader.readLine(); // Device id
			line = reader.readLine(); // Server version
			socket.close();

			return true;
		} catch (Exception e) {
			Utility.closeQuietly(socket);
			return false;
		}
	}

	/**
	 * First registration wins; a duplicate code leaves the existing handler in place and returns
	 * false.
	 */
	static boolean registerHandler(int methodCode, CoreServiceHandler handler) {
		if (handlers.get(methodCode) != null) {
			return false;
		}
		handlers.put(methodCode, handler);
		return true;
	}

	/**
	 * At most one per service instance; it is created only in onStartCommand and shut down in
	 * onDestroy.
	 */
	private LocalServerThread serverThread = null;

	/**
	 * Serves the local-socket handshake with its own CloudClient, separate from the one the binder
	 * uses.
	 */
	class LocalServerThread extends Thread {
		LocalServerSocket serverSocket = null;
		volatile boolean stopped = false;

		private final CloudClient client;

		public LocalServerThread(Context context) {
			client = new CloudClient(context);
		}

		/**
		 * Does nothing if run has not yet created the socket.
		 */
		public void shutdown() {
			if (serverSocket == null) {
				return;
			}
			try {
				serverSocket.close();
			} catch (IOException e) {
				DroiLog.w(TAG, e);
			}
		}

		/**
		 * The device id is fetched before the socket is bound, so a slow id lookup delays the
		 * server. Per connection, it reads one line (the peer's version) and replies with the
		 * package name, "upper,lower" in decimal, and its own version, then closes. An exception
		 * anywhere is logged and ends the thread.
		 */
		@Override
		public void run() {
			try {
				long[] ids = fetchDeviceID(client);
				serverSocket = new LocalServerSocket(SOCKET_NAME);
				String packageName = getApplicationContext().getPackageName();
                DroiLog.i(TAG, "LocalServerSocket is at " + packageName);
					
				while (!stopped) {
                    LocalSocket conn = serverSocket.accept();
                    if (conn == null) {
                    	continue;
                    }
                    DroiLog.i(TAG, "Client connected.");
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String clientVerStr = reader.readLine();

                    writer.write(packageName + "\n");
                    writer.write(String.valueOf(ids[0]) + "," + String.valueOf(ids[1]) + "\n");
                    writer.write(Core.getCoreServiceVersion() + "\n");
                    writer.flush();
                    conn.close();
                    DroiLog.i(TAG, "Client connection done.");
                    // When compareVersions reports the peer's version as greater than this
                    // service's, the loop ends and the socket is closed, so the name is freed for
                    // the newer side.
                    int ret = VersionUtils.compareVersions(clientVerStr, Core.getCoreServiceVersion());
                    if (ret == VersionUtils.greater) { // current version is older, just shutdown server
                        DroiLog.i(TAG, "Newer client found, close server.");
                        break;
                    }
                }
					serverSocket.close();
				DroiLog.i(TAG, "LocalSocketServer stopped");
			} catch (Exception e) {
				String message = e.getMessage();
				if (message == null) {
					message = e.toString();
				}
				DroiLog.e(this.getClass().getName(), message);
			}

			DroiLog.i(TAG, "LocalSocketServer was terminated");
		}
	}

	/**
	 * Shared by the probe in isLocalServerRunning and the server in LocalServerThread, so both
	 * must use the same name.
	 */
	public static final String SOCKET_NAME = "com.ixvirex.openplatform.service.domain.socket_name";
	
	/**
	 * Static like handlers, so it is shared by all instances in the process and emptied on each
	 * onDestroy.
	 */
	private static ArrayList<CoreServiceDocker> dockers = new ArrayList<CoreServiceDocker>();
	private static final String DEV_CONFIG = "dev_config";
	private static final String IPLIST = "iplist";
}
