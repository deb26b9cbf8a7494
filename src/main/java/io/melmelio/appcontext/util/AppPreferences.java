/*
 * Gives the app one shared access point to its preference files and picks, per process, how each
 * file is opened. getInstance reads the process name from /proc and decides whether the caller
 * runs in the app's own package and whether the process lies outside the app. The constructor then
 * opens every entry of prefFiles through openPrefs: plain SharedPreferences in the app itself,
 * XSharedPreferences when the package matches but the process name does not, and RemotePreferences
 * through a content provider otherwise. Reads and writes look up a PrefFile by its exact name, and
 * the ignore list is kept as a string set of package!!!activity entries.
 */
package io.melmelio.appcontext.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import de.robv.android.xposed.XSharedPreferences;

import io.melmelio.appcontext.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Holds preferences for this app in SharedPreferences. */
public final class AppPreferences {
	/**
	 * getFile matches these names exactly. Only EXPERIMENTAL_FEATURES has KeySpecs, and two of
	 * them are boot-only, so it is the only file whose hasBootKeys is true and the only one that
	 * gets a bootPrefs.
	 */
	public PrefFile[] prefFiles =
			{new PrefFile("io.melmelio.appcontext_preferences"),
			new PrefFile("io.melmelio.appcontext.SHARED_PREF_FILENAME_GENERAL"),
			new PrefFile("io.melmelio.appcontext.ignore_list"),
			new PrefFile("HOOKED_SERVICES"),
			new PrefFile("EXPERIMENTAL_FEATURES",
					new PrefFile.KeySpec[] {
							new PrefFile.KeySpec("pref_key_exp_apps_recents_ignore"),
							new PrefFile.KeySpec("pref_key_exp_services_event", true),
							new PrefFile.KeySpec("pref_key_exp_services_condition", true)
					})};
	/**
	 * Built on the first getInstance call and returned by every later call whatever Context it
	 * passes, so the per-process choice of backing store is made once.
	 */
	private static AppPreferences instance;
	private boolean loaded;
	private boolean pendingBootRead;

	/**
	 * Opens the main file of each PrefFile and, where hasBootKeys is set, a second file with the
	 * _at_boot suffix. Both are stored on the PrefFile, so later getters read from it directly.
	 */
	@Deprecated
	private AppPreferences(Context context, boolean isHostApp, boolean isForeignProcess) {
		for (PrefFile prefFile : prefFiles) {
			prefFile.prefs = openPrefs(context, prefFile.name, isHostApp, isForeignProcess);
			if (prefFile.hasBootKeys) {
				prefFile.bootPrefs = openPrefs(context, prefFile.name + "_at_boot", isHostApp, isForeignProcess);
			}
			loaded = true;
			pendingBootRead = false;
		}
	}

	/** @return the AppPreferences singleton. */
	public static AppPreferences getInstance(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			new StringBuilder()
					.append("getInstance(), Pid: ").append(android.os.Process.myPid())
					.append(", Tid: ").append(android.os.Process.myTid())
					.append(", Uid: ").append(android.os.Process.myUid())
					.append(", UserHandle: ").append(android.os.Process.myUserHandle());
		} else {
			new StringBuilder()
					.append("getInstance(), Pid: ").append(android.os.Process.myPid())
					.append(", Tid: ").append(android.os.Process.myTid())
					.append(", Uid: ").append(android.os.Process.myUid());
		}
		if (instance == null) {
			String processName = readProcessName();
			// Example: "io.melmelio.appcontext" gives true, and
			// "io.melmelio.appcontext:background" gives false, which routes that process through
			// the provider.
			boolean isHostApp = context.getApplicationContext().getApplicationInfo().packageName.equals("io.melmelio.appcontext")
					&& !processName.startsWith("io.melmelio.appcontext:background");
			// The String overload turns the process name into the foreign-process flag before
			// delegating.
			instance = new AppPreferences(context, isHostApp, processName);
		}
		return instance;
	}

	/**
	 * @param processName The name of the current process; a process whose name doesn't start
	 *                    with the app's package name is treated as a foreign process.
	 */
	private AppPreferences(Context context, boolean isHostApp, String processName) {
		// A prefix test: "io.melmelio.appcontext" and any of its ":suffix" processes are not
		// foreign, while "android.process.acore" is. An empty name, which readProcessName returns
		// when cmdline can't be read, also counts as foreign.
		this(context, isHostApp, !processName.startsWith("io.melmelio.appcontext"));
	}

	@Override
	public final String toString() {
		// Writes one line per file with its whole key/value map from getAll, or "null." when no
		// store could be opened for it.
		String returnString = "";
		for (PrefFile prefFile : prefFiles) {
			returnString += prefFile + ": ";
			if (prefFile.prefs != null) {
				returnString += prefFile.prefs.getAll();
			} else {
				returnString += "null.";
			}
			returnString += '\n';
		}
		return returnString;
	}

	/**
	 * Hook up a {@link ContentProvider} to write values
	 * when running in the context of the Xposed modified host app.
	 */
	private static SharedPreferences openPrefs(Context context, String prefFileName, boolean isHostApp, boolean isForeignProcess) {
		// The host-app case needs a Context only for the in-app branch, because the
		// XSharedPreferences branch opens the file by package and file name alone.
		if (isHostApp) {
			if (isForeignProcess) {
				// makeWorldReadable tries to make the app's file readable by other processes and
				// reports whether it succeeded.
				XSharedPreferences xpPrefs = new XSharedPreferences("io.melmelio.appcontext", prefFileName);
				boolean worldReadable = xpPrefs.makeWorldReadable();
				new StringBuilder()
						.append("Creating XSharedPreferences file ").append(prefFileName)
						.append(", worldReadable: ").append(worldReadable);
				return xpPrefs;
			} else if (context != null) {
				return context.getApplicationContext().getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
			} else {
				new StringBuilder()
						.append("Can't create SharedPreferences file ").append(prefFileName)
						.append(", no Context.");
			}
		} else {
			if (context != null) {
				// Every read and write is forwarded through the content provider with this
				// authority, so a process outside the app reaches the app's own file.
				return new com.crossbowffs.remotepreferences.RemotePreferences(context.getApplicationContext(), "io.melmelio.appcontext.providers.XposedPrefProvider", prefFileName);
			} else {
				new StringBuilder()
						.append("Can't create RemotePreferences file: ").append(prefFileName)
						.append(", no Context.");
			}
		}
		// Reached only when a Context was needed but none was given, which leaves that PrefFile's
		// prefs null.
		return null;
	}

	/**
	 * Attempts to read the current process name from {@code /proc/PID/cmdline}, e.g, {@code io.melmelio.appcontext}.
	 * Also for e.g. {@code android.process.acore,} etc
	 * @return The process name, or an empty string if the file can't be read.
	 */
	private static String readProcessName() {
		// The process name is taken from the first line of the cmdline file.
		File packageFile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
		try (BufferedReader reader = new BufferedReader(new FileReader(packageFile))) {
			return reader.readLine();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * @return The {@code PrefFile} with <em>name</em> {@code prefFileName}.
	 */
	public final PrefFile getFile(String prefFileName) {
		// A linear, case-sensitive search. An unknown name throws instead of returning null, so
		// callers must pass one of the names in prefFiles.
		for (PrefFile prefFile : prefFiles) {
			if (prefFile.name.equals(prefFileName)) {
				return prefFile;
			}
		}
		throw new RuntimeException("File not found: " + prefFileName);
	}

	public final boolean getBoolean(String prefFileName, String key, boolean defValue) {
		boolean result = getFile(prefFileName).prefs.getBoolean(key, defValue);
		new StringBuilder()
				.append("getBoolean(), fileName: ").append(prefFileName)
				.append(", key: ").append(key)
				.append(", defaultValue: ").append(defValue)
				.append(", result: ").append(result);
		return result;
	}

	private Set<String> getStringSet(String prefFileName, String key, Set<String> defValues) {
		Set<String> set = getFile(prefFileName).prefs.getStringSet(key, defValues);
		new StringBuilder()
				.append("getStringSet(), fileName: ").append(prefFileName)
				.append(", key: ").append(key)
				.append(", defaultValues: ").append(defValues)
				.append(", result: ").append(set);
		return set;
	}

	public final boolean isExperimentalRecentsIgnore() {
		// Read from the main EXPERIMENTAL_FEATURES file and not its _at_boot copy, because this
		// key is not marked boot-only.
		return getBoolean("EXPERIMENTAL_FEATURES", "pref_key_exp_apps_recents_ignore", false);
	}

	private Set<String> getIgnoreList() {
		// With an empty default, a list that was never stored reads as empty.
		return getStringSet("io.melmelio.appcontext.ignore_list", "ignore_list", new HashSet<String>(0));
	}

	/** @return The ignore list. */
	public final ArrayList<String> getIgnoreListSorted() {
		// Copying into a list lets it be sorted without touching the set the preferences returned.
		// For example, {"b!!!x", "A!!!y"} becomes [A!!!y, b!!!x].
		ArrayList<String> ignoreList = new ArrayList<>(getIgnoreList());
		Collections.sort(ignoreList, String.CASE_INSENSITIVE_ORDER);
		return ignoreList;
	}

	/** Initialize the default ignore list. */
	public final void loadDefaultIgnoreList(Context context) {
		// Replaces the stored list with the bundled resource array rather than merging the two.
		Set<String> defaultIgnoreList = new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.ignore_default_package_activity)));
		setIgnoreList(defaultIgnoreList);
	}

	/**
	 * Check if a specified pair of package name and activity name is being ignored.
	 * @return true if this is an ignored package on ignored activity, false otherwise.
	 */
	public final boolean isIgnored(String packageName, String activityName) {
		// An entry matches exactly, or with "any" standing for either side. For package
		// com.example and activity Main, the entries "com.example!!!Main", "any!!!Main" and
		// "com.example!!!any" all match, but "any!!!any" does not.
		String packageActivity = packageName + "!!!" + activityName;
		for (String entry : getIgnoreList()) {
			if (entry.equals(packageActivity)) {
				return true;
			}
			// Each entry is expected to contain the "!!!" separator, because index 1 is read.
			String entryPackageName = entry.split("!!!")[0];
			String entryActivityName = entry.split("!!!")[1];
			if ((entryPackageName.equals("any") && entryActivityName.equals(activityName))
					|| (entryPackageName.equals(packageName) && entryActivityName.equals("any"))) {
				return true;
			}
		}
		return false;
	}

	public final void setIgnoreList(Set<String> ignoreList) {
		PrefFile ignoreListFile = getFile("io.melmelio.appcontext.ignore_list");
		// The whole set is replaced under one key. apply stores it without waiting for the write
		// to finish.
		ignoreListFile.prefs.edit().putStringSet("ignore_list", ignoreList).apply();
	}

	/** Container for a SharedPreferences file. */
	public static final class PrefFile {
		String name;
		KeySpec[] keys;
		public SharedPreferences prefs;
		public SharedPreferences bootPrefs;
		public boolean hasBootKeys;
		PrefFile(String name) {
			this(name, new KeySpec[0]);
		}
		/**
		 * hasBootKeys becomes true as soon as one KeySpec is bootOnly. The loop stops at that
		 * first match.
		 */
		PrefFile(String name, KeySpec[] keys) {
			this.name = name;
			this.keys = keys;
			hasBootKeys = false;
			for (KeySpec key : keys) {
				if (key.bootOnly) {
					hasBootKeys = true;
					break;
				}
			}
		}
		/**
		 * bootOnly only decides whether the owning PrefFile has hasBootKeys set and so gets an
		 * _at_boot file opened.
		 */
		private static final class KeySpec {
			String name;
			boolean bootOnly;
			KeySpec(String name) {
				this(name, false);
			}
			KeySpec(String name, boolean bootOnly) {
				this.name = name;
				this.bootOnly = bootOnly;
			}
		}
	}
}
