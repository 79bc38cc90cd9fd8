/*
 * ActionTask implements this by running its TaskAction on execute after a commit.
 */
package com.nordaren.core.view.decoderView;

public interface RenderTask {
    void  execute();
    interface TaskAction{
        void perform();
    }

    void commit();
}
