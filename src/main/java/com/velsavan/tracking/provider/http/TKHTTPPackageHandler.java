/*
 * Keeps one process-wide, disk-backed queue of HTTP packages and drains it in order on a single
 * background thread. initHandler must run before addPackage, since it creates the queue by loading
 * the saved file or starting empty, and then starts the sender. The sender posts the head package,
 * removes it only on a 200 response, and otherwise waits with a growing delay before retrying the
 * same package. Adds and successful sends are written back to the file and announced on the
 * EventBus with a snapshot list.
 */
package com.velsavan.tracking.provider.http;

import com.velsavan.core.LogTool;
import com.velsavan.core.network.SimpleHTTP;
import com.velsavan.core.util.FileUtil;
import com.velsavan.tracking.manager.TKManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TKHTTPPackageHandler {

    private Thread internalThread;
    private final String PACKAGE_QUEUE_FILE = "tkHTTPPackageQueueData";
    private final String PACKAGE_QUEUE_NAME = "Package Queue";

    /**
     * Set by stop; the loop checks it once per pass, so a sender sleeping in a retry delay
     * finishes that sleep first.
     */
    private AtomicBoolean threadStop = new AtomicBoolean();
    /**
     * Counts consecutive failures; only the sender thread touches it, and it is reset to 0 after
     * each success.
     */
    private int retryCount = 0;

    private ConcurrentLinkedQueue<TKHTTPPackage> packageQueue;
    private static final int PACKAGE_QUEUE_MAX_SIZE = 1000;
    /**
     * Set by the first initHandler call, so later calls return at once.
     */
    private static boolean isInitialized = false;


    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation happen once.
     */
    private static class Holder {
        private static final TKHTTPPackageHandler INSTANCE = new TKHTTPPackageHandler();
    }

    public static TKHTTPPackageHandler getInstance() {
        return Holder.INSTANCE;
    }

    private TKHTTPPackageHandler() {
        isInitialized = false;
    }

    public void initHandler(){
        if(isInitialized){
            // Re-init not allowed
            return;
        }

        isInitialized = true;

        this.iReadPackageQueue();

        threadStop.set(false);

        internalThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!threadStop.get()) {
                    try {
                        // While idle the thread polls every 50 ms instead of blocking.
                        if(packageQueue.isEmpty()){
                            Thread.sleep(50);
                            continue;
                        }
                        // Peek, not poll: the head stays queued until the server answers 200, so a
                        // failed send keeps it for the next attempt.
                        TKHTTPPackage pack = packageQueue.peek();
                        // Covers the queue being emptied by a trim on another thread between the
                        // isEmpty check and the peek.
                        if (pack == null) {
                            continue;
                        }
                        int responseCode = SimpleHTTP.postJsonToUrlWithResponseCode(pack.getJson(), pack.getUrl());
                        if(responseCode == 200){
                            // The shown class declares no equals, so this removes by identity and
                            // drops only this exact package.
                            packageQueue.remove(pack);
                            retryCount = 0;
                            EventBus.getDefault().post(new HTTPPackageQueueChangedEvent(new ArrayList<>(packageQueue)));
                            iWritePackageQueue();
                        } else {
                            retryCount++;
                            // Backoff doubles per consecutive failure: retry 1 waits 2×5 = 10 s,
                            // retry 2 waits 20 s, retry 3 waits 40 s. If anything in this block
                            // throws, the catch below logs it and the loop repeats without this
                            // delay.
                            Thread.sleep( (int)Math.pow(2, retryCount) * 5 * 1000);
                            // Keep package in the queue for next retry
                        }

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, "zentk-http-sender");

        internalThread.start();
    }

    /**
     * The file is rewritten on every add, and the event carries a copy so subscribers never
     * iterate the live queue.
     */
    public void addPackage(TKHTTPPackage pack){
        packageQueue.offer(pack);
        iWritePackageQueue();
        EventBus.getDefault().post(new HTTPPackageQueueChangedEvent(new ArrayList<>(packageQueue)));
    }


    public List<TKHTTPPackage> getHTTPPackageCopy(){
        return new ArrayList<>(packageQueue);
    }

    void iReadPackageQueue(){
        try {
            // Either an exception here or a null result ends in a new empty queue below.
            packageQueue = FileUtil.readObjectFromFile(TKManager.getInstance().getActivity(), PACKAGE_QUEUE_FILE, PACKAGE_QUEUE_NAME, ConcurrentLinkedQueue.class);
        } catch (Exception e){
            LogTool.e("ztk", "Failed to read %s file (%s)", PACKAGE_QUEUE_NAME, e.getMessage());
            packageQueue = null;
        }

        if(packageQueue !=null) {
            LogTool.d("ztk", "Package handler read %d packages", packageQueue.size());
            // Announces restored packages so an open debug view shows them.
            EventBus.getDefault().post(new HTTPPackageQueueChangedEvent(new ArrayList<>(packageQueue)));
        } else {
            packageQueue =  new ConcurrentLinkedQueue<TKHTTPPackage>();
        }
    }

    void iWritePackageQueue(){
        int skippedCount = 0;
        // Caps the queue at 1000 by dropping the oldest packages from the head; for example 1003
        // queued drops 3 before writing.
        while (packageQueue.size() > PACKAGE_QUEUE_MAX_SIZE){
            packageQueue.poll();
            skippedCount++;
        }

        if(skippedCount>0) {
            LogTool.i("ztk", "%d packages skipped.", skippedCount);
        }

        // Writes the whole queue each time, so the cost grows with its length.
        FileUtil.writeObjectToFile(packageQueue, TKManager.getInstance().getActivity(), PACKAGE_QUEUE_FILE, PACKAGE_QUEUE_NAME);
    }

    /**
     * isInitialized stays true, so a later initHandler call will not start a new sender.
     */
    void stop(){
        threadStop.set(true);
    }

    /**
     * Carries the list copy taken at post time, so receivers hold a stable snapshot.
     */
    public static class HTTPPackageQueueChangedEvent {
        List<TKHTTPPackage> packageList;
        public HTTPPackageQueueChangedEvent(List<TKHTTPPackage> packageList){
            this.packageList = packageList;
        }
        public List<TKHTTPPackage> getPackageList(){return packageList;}
    }

}
