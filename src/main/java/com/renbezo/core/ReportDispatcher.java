/*
 * Forwards report calls to a ReportInterface held by one shared ReportDispatcher and loads that
 * implementation on first need. Each public report method either calls the cached reportInterface
 * directly or gives loadReportInterface a callback that replays the same arguments once loading is
 * done. Loading asks ClassLoaderManager for the class ClassLoaderUtil names for "ReportManager"
 * and creates it with its no-argument constructor. If that yields null or throws, the bundled
 * ReportManager is used instead, and the result is cached before the callback runs.
 * reportPatchVersion fills URL placeholders and sends the url through reportEvents.
 */
package com.renbezo.core;

import android.content.Context;
import android.text.TextUtils;

import com.ptg.adsdk.lib.PtgAdSdk;
import com.ptg.adsdk.lib.helper.imp.ReportManager;
import com.ptg.adsdk.lib.helper.interfaces.ReportInterface;
import com.ptg.adsdk.lib.model.AdSlot;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReportDispatcher {
    private static ReportDispatcher instance;
    /**
     * addListener locks on the set itself, and being a HashSet it keeps one entry per equal
     * listener.
     */
    public final Set<ReportListener> listeners = new HashSet<>();
    public ReportInterface reportInterface;
    public static final AtomicBoolean initialized = new AtomicBoolean();

    public static void reportPatchVersion(String patchVersion, String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // A placeholder is replaced only when its value is non-empty, so a null
                // patchVersion leaves __PATCH_VERSION__ in the url. Any exception, such as a null
                // config, is swallowed here.
                url = replaceTemplate(url, "__SDK_VERSION__", PtgAdSdk.getConfig().getSdkVersionCode());
                url = replaceTemplate(url, "__PATCH_VERSION__", patchVersion);
                // The single url is sent with an empty adType and the shared DeviceInfoHolder
                // data.
                getInstance().reportEvents(Collections.singletonList(url), "", new DeviceInfoRequest(DeviceInfoHolder.deviceInfo));
            }
        } catch (Exception e) {
        }
    }

    public static ReportInterface getReportInterface(ReportDispatcher dispatcher) {
        return dispatcher.reportInterface;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ReportDispatcher getInstance() {
        if (instance == null) {
            instance = new ReportDispatcher();
        }
        return instance;
    }

    public static ReportInterface setReportInterface(ReportDispatcher dispatcher, ReportInterface reportInterface) {
        dispatcher.reportInterface = reportInterface;
        return reportInterface;
    }

    public final void reportEvents(final Collection<String> urls, final String adType, final DeviceInfoRequest deviceInfo) {
        reportEventsWithExtra(urls, adType, deviceInfo, null);
    }

    /**
     * Every match of key is replaced with the URL-encoded value. key is read as a regex, but the
     * keys used here contain only letters and underscores, so they match literally. An empty value
     * leaves the string unchanged.
     */
    private static String replaceTemplate(String str, String key, String replacement) {
        if (TextUtils.isEmpty(replacement)) {
            return str;
        }
        replacement = UrlUtils.encode(replacement);
        return str.replaceAll(key, replacement);
    }

    public final void reportEventsWithExtra(final Collection<String> urls, final String adType,
                                            final DeviceInfoRequest deviceInfo, final String extra) {
        // This is the fast path once an implementation is cached. Otherwise the final arguments
        // are captured by the anonymous callback and replayed after loading.
        if (reportInterface != null) {
            reportInterface.mAt(urls, adType, deviceInfo, extra);
            return;
        }
        loadReportInterface(new LoadCallback() {
            public void onLoad(Object target) {
                notifyReport((ReportInterface) target);
            }

            private void notifyReport(ReportInterface reporter) {
                if (reporter != null) {
                    reporter.mAt(urls, adType, deviceInfo, extra);
                }
            }
        });
    }

    private void dispatchAdReport(final AdEvent eventType, final AdSlot params) {
        if (reportInterface != null) {
            reportInterface.aTc(eventType, params);
        } else {
            loadReportInterface(new LoadCallback() {
                public void onLoad(Object target) {
                    notifyReport((ReportInterface) target);
                }

                private void notifyReport(ReportInterface reporter) {
                    if (reporter != null) {
                        reporter.aTc(eventType, params);
                    }
                }
            });
        }
    }

    private void reportWithContext(final Context context, final long time) {
        if (reportInterface != null) {
            reportInterface.mDit(context, time);
        } else {
            loadReportInterface(new LoadCallback() {
                public void onLoad(Object target) {
                    notifyReport((ReportInterface) target);
                }

                private void notifyReport(ReportInterface reporter) {
                    if (reporter != null) {
                        reporter.mDit(context, time);
                    }
                }
            });
        }
    }

    public final void reportAdEvent(final AdEvent event, final AdSlot slot) {
        if (reportInterface != null) {
            reportInterface.aTi(event, slot);
            return;
        }
        loadReportInterface(new LoadCallback() {
            public void onLoad(Object target) {
                notifyReport((ReportInterface) target);
            }

            private void notifyReport(ReportInterface reporter) {
                if (reporter != null) {
                    reporter.aTi(event, slot);
                }
            }
        });
    }

    public final void addListener(ReportListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void loadReportInterface(final LoadCallback<ReportInterface> callback) {
        ClassLoaderManager.get(ClassLoaderUtil.getClassName("ReportManager"), new LoadCallback() {
            public void onLoad(Object result) {
                ReportInterface instance = null;
                // A null result means no class was provided, so the bundled ReportManager is
                // cached instead.
                Class clazz = (Class) result;
                try {
                    if (clazz != null) {
                        // getConstructor finds only a public no-argument constructor, and
                        // newInstance(null) passes no arguments; a missing constructor throws into
                        // the fallback catch.
                        instance = (ReportInterface) clazz.getConstructor(new Class[0]).newInstance(null);
                    }
                    // Falls back to the bundled ReportManager when no class could be loaded
                    setReportInterface(ReportDispatcher.this, instance != null ? instance : new ReportManager());
                } catch (Exception e) {
                    setReportInterface(ReportDispatcher.this, new ReportManager());
                }
                // The field is read back after being set, so the callback gets the same instance
                // that later calls will use directly.
                callback.onLoad(getReportInterface(ReportDispatcher.this));
            }
        });
    }

    private ReportDispatcher() {
    }

    private void clearReportInterface() {
        reportInterface = null;
    }

    public final void reportMaterial(final String material) {
        if (reportInterface != null) {
            reportInterface.dMat(material);
            return;
        }
        loadReportInterface(new LoadCallback() {
            public void onLoad(Object target) {
                notifyReport((ReportInterface) target);
            }

            private void notifyReport(ReportInterface reporter) {
                if (reporter != null) {
                    reporter.dMat(material);
                }
            }
        });
    }
}
