/*
 * Holds process-wide runtime state for bundles: alias sets for each lifecycle phase, raw package
 * URIs, several readiness flags and a download notification template. The class has no logic
 * linking these members; callers set and query each one on its own. Every set and the URI map are
 * synchronized wrappers, so single add, remove and contains calls lock, but check-then-act
 * sequences across calls do not. The boolean flags and mPrevious are plain fields that start false
 * or 0 and are only read and written through their setters and getters.
 * getDownloadNotificationText fills the template with a bundle alias.
 */
package com.huawei.hae.mcloud.rt.manager;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GlobalDataManager {

	/**
	 * 已经完成服务查询的bundle集合
	 */
	private Set<String> mFindServiceBundleSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * 远程服务已经完成同步的bundle集合
	 */
	private Set<String> mSynchronizedBundleSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * 当前正在安装的bundle集合.
	 */
	private Set<String> mInstallingBundleSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * 当前正在退出的bundle集合.
	 */
	private Set<String> mExitingBundleSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Aliases that have been upgraded, used like the sets above; clearUpgradedBundleSet empties it
	 * in one call.
	 */
	private Set<String> mUpgradedBundleSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * 存储bundle原始包的Uri.
	 */
	private Map<String, Uri> mUriMap = Collections.synchronizedMap(new HashMap<String, Uri>());

	/**
	 * 内部bundle的别名集合.
	 */
	private Set<String> mInternalBundleAliasSet = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Each readiness flag below starts false until its setter is called.
	 */
	private boolean mSynchronizedBundleCompleted = false;

	private boolean mRuntimeInitFinished = false;

	private boolean mReplaceExternalBundleCompleted = false;

	private boolean mCacheFolderReady = false;

	private boolean mAutoDownloadAndCheckVersion = false;

	private int mPrevious = 0;

	public void setPrevious(int previous) {
		mPrevious = previous;
	}

	public int getPrevious() {
		return mPrevious;
	}

	public void addSynchronizedBundleSet(String bundleAlias) {
		mSynchronizedBundleSet.add(bundleAlias);
	}

	public void removeSynchronizedBundleSet(String bundleAlias) {
		mSynchronizedBundleSet.remove(bundleAlias);
	}

	public boolean containsSynchronizedBundleSet(String bundleAlias) {
		return mSynchronizedBundleSet.contains(bundleAlias);
	}

	public void addFindServiceBundleSet(String bundleAlias) {
		mFindServiceBundleSet.add(bundleAlias);
	}

	public void removeFindServiceBundleSet(String bundleAlias) {
		mFindServiceBundleSet.remove(bundleAlias);
	}

	public boolean containsFindServiceBundleSet(String bundleAlias) {
		return mFindServiceBundleSet.contains(bundleAlias);
	}

	public void addInstallingBundleSet(String bundleAlias) {
		mInstallingBundleSet.add(bundleAlias);
	}

	public void removeInstallingBundleSet(String bundleAlias) {
		mInstallingBundleSet.remove(bundleAlias);
	}

	public boolean containsInstallingBundleSet(String bundleAlias) {
		return mInstallingBundleSet.contains(bundleAlias);
	}

	public void addExitingBundleSet(String bundleAlias) {
		mExitingBundleSet.add(bundleAlias);
	}

	public void removeExitingBundleSet(String bundleAlias) {
		mExitingBundleSet.remove(bundleAlias);
	}

	/**
	 * Empties the whole set at once, unlike removeExitingBundleSet which drops one alias.
	 */
	public void clearExitingBundleSet() {
		mExitingBundleSet.clear();
	}

	/**
	 * Returns true as soon as any alias in the array is exiting. An empty array gives false, and a
	 * null array throws NullPointerException.
	 */
	public boolean containsExitingBundles(String[] bundleAlias) {
		for (int i = 0; i < bundleAlias.length; i++) {
			if (mExitingBundleSet.contains(bundleAlias[i])) {
				return true;
			}
		}
		return false;
	}

	public void addUpgradedBundleSet(String bundleAlias) {
		mUpgradedBundleSet.add(bundleAlias);
	}

	public void removeUpgradedBundleSet(String bundleAlias) {
		mUpgradedBundleSet.remove(bundleAlias);
	}

	public boolean containsUpgradedBundleSet(String bundleAlias) {
		return mUpgradedBundleSet.contains(bundleAlias);
	}

	public void clearUpgradedBundleSet() {
		mUpgradedBundleSet.clear();
	}

	public void setReplaceExternalBundleCompleted(boolean replaceExternalBundleCompleted) {
		this.mReplaceExternalBundleCompleted = replaceExternalBundleCompleted;
	}

	public boolean isReplaceExternalBundleCompleted() {
		return mReplaceExternalBundleCompleted;
	}

	public void setSynchronizedBundleCompleted(boolean synchronizedBundleCompleted) {
		this.mSynchronizedBundleCompleted = synchronizedBundleCompleted;
	}

	public void setRuntimeInitFinished(boolean initRuntimeFinished) {
		this.mRuntimeInitFinished = initRuntimeFinished;
	}

	public boolean isRuntimeInitFinished() {
		return mRuntimeInitFinished;
	}

	public void addInternalBundleAlias(String bundleAlias) {
		mInternalBundleAliasSet.add(bundleAlias);
	}

	/**
	 * Aliases are only ever added here; this class has no remove or clear for this set.
	 */
	public boolean containsInternalBundleAlias(String bundleAlias) {
		return mInternalBundleAliasSet.contains(bundleAlias);
	}

	/**
	 * Returns null when no URI was stored for the alias.
	 */
	public Uri getRawBundleUri(String bundleAlias) {
		return mUriMap.get(bundleAlias);
	}

	public void putRawBundleUri(String bundleAlias, Uri uri) {
		mUriMap.put(bundleAlias, uri);
	}

	public boolean isSynchronizedBundleCompleted() {
		return mSynchronizedBundleCompleted;
	}

	public void setCacheFolderReady(boolean cacheFolderReady) {
		this.mCacheFolderReady = cacheFolderReady;
	}

	public boolean isCacheFolderReady() {
		return mCacheFolderReady;
	}

	/**
	 * Switches on automatic bundle version checks at start and downloads of missing bundles.
	 */
	public void setAutoDownloadAndCheckVersion(boolean autoChecked) {
		mAutoDownloadAndCheckVersion = autoChecked;
	}

	public boolean isAutoDownloadAndCheckVersion() {
		return mAutoDownloadAndCheckVersion;
	}

	/**
	 * Template for the download notification; stays null until setDownloadNotificationText is
	 * called.
	 */
	private String notificationText;

	public void setDownloadNotificationText(String msg) {
		notificationText = msg;
	}

	/**
	 * Returns null unless a template is set and contains "%s". Example: template "Downloading %s"
	 * with alias "mail" gives "Downloading mail". String.format throws if the template holds a
	 * second %s, which has no argument, or a specifier such as %d, which cannot take a String.
	 */
	public String getDownloadNotificationText(final String alias) {
		String msg = null;
		if (!TextUtils.isEmpty(notificationText) && notificationText.contains("%s")) {
			msg = String.format(notificationText, alias);
		}

		return msg;
	}
}
