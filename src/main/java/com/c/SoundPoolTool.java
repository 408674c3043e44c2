package com.c;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.bratelor.R;

public class SoundPoolTool {
    private SoundPool soundPool;
    private Context mContext;
 
    public SoundPoolTool(Context ctx) {
       this.mContext = ctx;
       initSoundPool();
    }
 
    public void initSoundPool() {
    	soundPool= new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
    	soundPool.load(mContext, R.raw.egem, 1);
    }
 
    public void play() {
    	//参数(播放的资源ID,Left volume左声道,Right volume右声道,priority优先级,loop重播次数, rate播放速度，1原始播放速度)
    	soundPool.play(1, 0.5f, 0.5f, 0, 0, 1);
    }
 
}
