package com.renvevan.nsfeedback.uitl;

public class AutoRunReload {
    private static MyThread myThread;
    /**
     * All state is static, so every instance shares one thread slot. A second startAutoRun stops
     * the earlier thread before replacing myThread.
     */
    private static int delay;
    private static boolean isRun = true;
    private static boolean isStopThread;

    public void startAutoRun(int timeDelay, final CallbackRun callbackRun) {
        stopAutoRun();
        myThread = new MyThread();
        delay = timeDelay;
        myThread.setCallbackRun(callbackRun);
        // Set before the thread starts, so it cannot read the false left by stopAutoRun.
        // isStopThread is never reset to false, so after any stop the early-return check can no
        // longer fire.
        isRun = true;
        myThread.start();
    }


    public void stopAutoRun() {
        if (myThread != null) {
            isStopThread = true;
            myThread.interrupt();
            myThread = null;
            isRun = false;
        }
    }

    private static class MyThread extends Thread {
        private CallbackRun callbackRun;

        public void setCallbackRun(CallbackRun callbackRun) {
            this.callbackRun = callbackRun;
        }

        public void run() {
            while (isRun) {
                // The thread exits early only when it is interrupted and stopAutoRun did not set
                // the stop flag. After a stop, the loop ends through the caught
                // InterruptedException or the isRun check.
                if (this.isInterrupted() && !isStopThread) {
                    return;
                }
                // The callback runs once before the first sleep, so the first run comes
                // immediately rather than after the delay.
                callbackRun.run();
                try {
                    // The delay is in milliseconds and is read on every pass, so a later
                    // startAutoRun also changes the pace of a thread that is still running.
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }


    public interface CallbackRun {
        void run();
    }

}
