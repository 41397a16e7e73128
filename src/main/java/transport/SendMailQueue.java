/*
 * Drains a concurrent queue of outgoing mails on its own thread, sending each one through the
 * paramInterface. It then sleeps five seconds and repeats until stopped. addMessage may be called
 * from any thread.
 */
package transport;

import java.util.concurrent.ConcurrentLinkedDeque;

import mails.mail;

public class SendMailQueue implements Runnable{
    /**
     * Polling interval in milliseconds.
     */
    private static int sendToWait = 5000;
    private volatile boolean fStop = false;
    private ConcurrentLinkedDeque<mail> mess = new ConcurrentLinkedDeque<>();
    private paramInterface param = null;
    private Thread currentThread = null;
    
    /**
     * start
     */
    public void start() {
        currentThread = new Thread(this); 
        currentThread.start();
    }

    /**
     * Stop
     */
    public void stop() {
        fStop = true;
        // The interrupt wakes the sleep, so the loop sees the flag without waiting the full five
        // seconds.
        currentThread.interrupt();
    }
    
    public Thread getCurrentThread(){
        return currentThread;
    }
    
    /**
     * SendMailQueue
     * @param p:paramInterface
     */
    public SendMailQueue(paramInterface p){
        param = p;
    }
    
    public void setStopFlag(){
          // Sets the flag without an interrupt, so the loop ends only after its current sleep.
          fStop = true;
    }

        
    public void addMessage(mail m){
          mess.add(m);
      }
    
    @Override
    public void run() {
         while(!fStop) {
             while (!mess.isEmpty()) {  
                    // poll takes from the head, so mails go out in the order they were added.
                    param.send(mess.poll());
             }
             try {
                 Thread.sleep(sendToWait);
             } catch (InterruptedException interruptedException) {
             }
         }
    }
    
}
