/*
 * Exercises an RxJava stream from a button. Each tap on the button builds a new Observable that
 * emits four fixed strings and then completes. A logging Observer records every callback it
 * receives.
 */
package com.pelrelio.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.view.widget.talkview.XmPwTalkView;
import com.nordaren.utils.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class TestActivity extends BaseActivity {


    XmPwTalkView talkView;
    Button subButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);

        talkView = findViewById(R.id.talk);

        subButton = findViewById(R.id.btn_sub);

        // Each click makes a fresh subscription, so two taps log the whole sequence twice.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeTextStream();
            }
        });

    }


    private void subscribeTextStream() {

        // The source emits all four strings and then completes, all inside subscribe and with no
        // delay.
        ObservableOnSubscribe<String> source = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext("TEXT 1");
                emitter.onNext("TEXT 2");
                emitter.onNext("TEXT 3");
                emitter.onNext("TEXT 4");
                emitter.onComplete();
            }
        };

        // Each callback only writes a debug line, so onError logs the event but not the exception.
        Observer<String> observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.debug("TestActivity", "onSubscribe");
            }

            @Override
            public void onNext(String o) {
                Logger.debug("TestActivity", "onNext:" + o);
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("TestActivity", "onError");
            }

            @Override
            public void onComplete() {
                Logger.debug("TestActivity", "onComplete");
            }
        };

        // No scheduler is set, so the emissions run on the thread that subscribes, which is the
        // click thread. The log reads onSubscribe, then onNext:TEXT 1 to TEXT 4, then onComplete,
        // all before onClick returns.
        Observable
                .create(source)
                .subscribe(observer);
    }

}
