/*
 * Runs a TaskAction once per commit: commit raises a flag under the lock, and execute performs the
 * action and then lowers the flag.
 */
package com.nordaren.core.view.decoderView;

import java.util.concurrent.locks.ReentrantLock;

public class ActionTask implements RenderTask {
    public TaskAction action;
    public ReentrantLock lock;
    public ActionTask(TaskAction action){
        this.action= action;
        lock = new ReentrantLock();
        committed = false;
    }

    public boolean committed;
    public void  execute(){
      if(committed) {
          lock.lock();
          // The flag is checked again under the lock, so if two threads both saw it set, the
          // action runs only once.
          if (committed) {
              if (action != null) {
                  action.perform();
              }
              committed = false;
          }
          lock.unlock();
      }
    }
    public void commit(){
        if(!committed){
            lock.lock();
            committed= true;
            lock.unlock();
        }
    }
}
