/*
 * Runs one catalog download at a time on a background thread and passes its progress on to
 * registered listeners. Bus request 102 cancels any running CatalogLoader, stores the requested
 * category, then creates a new loader and starts it on a new thread. Request 103 cancels the
 * loader and reports an unsuccessful end. The service passes itself to each CatalogLoader and
 * implements the listener callbacks, forwarding a start, progress or end event only when it comes
 * from the loader now held in catalogLoader; events from a replaced loader are dropped. A listener
 * added during a load is immediately given the start event and the last percent.
 */
package ru.jalbetor.catalog.commons;

import android.content.Intent;
import android.os.IBinder;

import com.androidbus.core.Bus;

import java.util.HashSet;
import java.util.Set;

import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Settings;

public class LoadCatalogService extends Bus.BusResultService implements ImageUrlUtils.CatalogLoaderListener {

    public static CatalogLoader catalogLoader = null;
    private final static Set<ImageUrlUtils.CatalogLoaderListener> listeners = new HashSet<>();
    /**
     * Reset to 0 for each new loader and updated only by progress from the current loader.
     */
    public static int lastPercent = 0;

    //注册监听
    public static void addCatalogListener(ImageUrlUtils.CatalogLoaderListener listener) {
        synchronized (listeners) {//互斥机制 防止同时改变数据
            listeners.add(listener);

            CatalogLoader tempCatalogLoader = catalogLoader;//拷贝上面的异步服务
            // The replay lets a screen opened in the middle of a load show the current progress
            // right away.
            if (isIsWork() && catalogLoader != null) {//工作中并且加载的服务不为null

                listener.onStartLoad(tempCatalogLoader);

                listener.onCatalogLoad(lastPercent, tempCatalogLoader);
            }
        }
    }

    public static void removeCatalogListener(ImageUrlUtils.CatalogLoaderListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * True only when a loader exists and that loader reports it is working.
     */
    public static boolean isIsWork() {
        return catalogLoader != null && catalogLoader.isIsWork();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Bus.EventTakerRequest(102)
    public final void loadCatalog(Bus.BusEvent event) {
        // The class lock keeps a new load and a cancel from running at the same time.
        synchronized (LoadCatalogService.class) {
            //先判断是否当前是否有在加载数据
            if (catalogLoader != null) {
                // The previous loader is cancelled; any event it still sends fails the identity
                // check in the callbacks below.
                catalogLoader.cancel();
            }
            String loadingCategory = event.bundleInput.getString("key_category_for_load");//取到要加载的分类
            Settings.inst.storeStrValue("key_11", loadingCategory);//先存数据

            synchronized (listeners) {
                // Resetting the percent and switching the loader under the listeners lock keeps
                // addCatalogListener from replaying the old percent with the new loader.
                lastPercent = 0;
                catalogLoader = new CatalogLoader(this, loadingCategory);//异步任务触发
            }
            // The thread is started after the listeners lock is released.
            new Thread(catalogLoader).start();
        }
    }

    //取消触发的回调
    @Bus.EventTakerRequest(103)
    public final void cancel() {
        synchronized (LoadCatalogService.class) {
            if (catalogLoader != null) {
                catalogLoader.cancel();
            }
            // onEndLoad is called before the field is cleared so the identity check passes and
            // listeners get isSuccess false. If no loader was set, null equals null, so listeners
            // receive onEndLoad(null, false).
            onEndLoad(catalogLoader, false);
            catalogLoader = null;
        }
    }

    //CatalogLoader的监听
    @Override
    public void onCatalogLoad(int curentPercent, CatalogLoader catalogLoader) {
        synchronized (listeners) {
            // Only progress from the loader now held in catalogLoader updates lastPercent and
            // reaches listeners.
            if (LoadCatalogService.catalogLoader == catalogLoader) {
                LoadCatalogService.lastPercent = curentPercent;
                for (ImageUrlUtils.CatalogLoaderListener catalogLoaderListener : listeners) {
                    catalogLoaderListener.onCatalogLoad(curentPercent, LoadCatalogService.catalogLoader);
                }
            }
        }
    }

    @Override
    public void onStartLoad(CatalogLoader catalogLoader) {
        synchronized (listeners) {
            // The "key_10" flag is set even when the identity check below fails; onEndLoad clears
            // it in the same way.
            Settings.inst.storeBoolValue("key_10", true);
            if (LoadCatalogService.catalogLoader == catalogLoader) {
                for (ImageUrlUtils.CatalogLoaderListener catalogLoaderListener : listeners) {
                    catalogLoaderListener.onStartLoad(LoadCatalogService.catalogLoader);
                }
            }
        }

    }

    @Override
    public void onEndLoad(CatalogLoader catalogLoader, boolean isSuccess) {
        synchronized (listeners) {
            Settings.inst.storeBoolValue("key_10", false);
            if (LoadCatalogService.catalogLoader == catalogLoader) {
                for (ImageUrlUtils.CatalogLoaderListener catalogLoaderListener : listeners) {
                    catalogLoaderListener.onEndLoad(LoadCatalogService.catalogLoader, isSuccess);
                }
            }
        }

    }
}
