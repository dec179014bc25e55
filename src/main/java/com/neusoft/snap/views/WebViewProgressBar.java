/*
 * Runs a simulated page-load bar that creeps forward on its own and waits at 95 until the page
 * reports completion. Both handlers are created with the object, so they use the constructing
 * thread's looper. handler shows or hides the container on message 0 or 1. timerHandler calls
 * advanceProgress on every message, and advanceProgress reposts message 2 every 50 ms while the
 * value is under 95. setProgress passes real progress in as targetProgress, which serves as a
 * floor, while boost adds 10 per tick. After release, every null check fails, so later calls
 * change nothing on screen.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.neusoft.newTimeBuildParty.R;

/**
 * web页面的加载进度条
 * 刚开始的时候模拟自动往前走
 * 并停在95%
 * 在页面加载完成的时候再去掉进度条
 * 
 */
public class WebViewProgressBar {

	/**
	 * The highest value the bar reaches on its own; only a target of 100 goes past it, by hiding
	 * the bar.
	 */
	private final int maxProgress = 95;
	private int progress = 10;//进度值
	/**
	 * Last value passed to setProgress; advanceProgress lifts the bar to it but never lowers the
	 * bar.
	 */
	private int targetProgress = 0;
	private boolean boosting = false;
	private boolean running = false;
	
	// 进度条容器
	private LinearLayout container;
	// 进度条
	private ProgressBar progressBar;
	// 当前环境的xml layout 加载器
	private LayoutInflater inflater;
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:// 显示进度条
				if(container != null && container.getVisibility() == View.GONE){
					container.setVisibility(View.VISIBLE);
				}
				break;
			case 1:// 隐藏进度条
				if(container != null && container.getVisibility() == View.VISIBLE){
					container.setVisibility(View.GONE);
					// The bar is reset to 0 only when the container was actually visible.
					progressBar.setProgress(0);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			advanceProgress();
		}
	};
	
	public WebViewProgressBar(Context context){
		
		initView(context);
	}
	
	private void initView(Context context){
		
		if(context == null){
			return ;
		}
		
		try {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			container = (LinearLayout) inflater.inflate(R.layout.webview_progress_bar_layout, null);
		} catch (Exception e) {
			Log.e("WebViewProgressBar", "WebViewProgressBar, " + e.getMessage());
		}
		
		if(container != null){
			progressBar = (ProgressBar) container.findViewById(R.id.webview_progress_bar);
		}
	}
	
	public void advanceProgress(){
		
		// Real progress acts as a floor: with progress 30 and target 60, this tick jumps to 60.
		if(targetProgress > this.progress){
			this.progress = targetProgress;
		}
		
		// When boosting, each tick adds 10 on top of the usual 1, so 60 shows as 70 and then
		// becomes 71.
		if(boosting){
			this.progress += 10;
		}
		
		if(progress >= 100){
			progress = 100;
		}
		
		if(progress >= 100){
			// 进度条加满，隐藏
			hide();
		}else if(progress < maxProgress){
			if(progressBar != null){
				progressBar.setProgress(progress);
			}
			
			// 进度自增
			progress++;
			
			if(timerHandler != null){
				// 延时发送消息，递归调用
				timerHandler.sendEmptyMessageDelayed(2, 50);
			}
		}else{
			// At 95 or more the timer stops. The bar hides only if the page already reported 100;
			// otherwise it stays where it is.
			if(targetProgress >= 100){
				// 如果页面已经加载完成了就隐藏掉
				hide();
			}else{
				// 只加载到一个95之后就顿下来
				if(progressBar != null){
					progressBar.setProgress(progress);
				}
			}
			if(timerHandler != null){
				// 清除消息队列，结束递归调用
				timerHandler.removeMessages(2);
			}
		}
	}
	
	/**
	 * 设置进度条进度
	 */
	public void setProgress(int progress){
		
		this.targetProgress = progress;
		
		// show() runs only when not already running, so after a hide a new low target restarts the
		// bar from 10. While running, a lower target just raises the floor on the next tick.
		if(this.targetProgress < maxProgress){
			// 如果进度小于最大，开始递归调用
			if(!running){
				// 如果没有运行，显示进度条
				show();
			}
		}else{
			// From 95 to 99 the exact target is shown and the timer stops; 100 or more hides the
			// bar at once.
			if(this.targetProgress >= 100){
				// 如果进度达到100，隐藏进度条
				hide();
			}else{
				// 超过最大限制，只显示限制大小
				if(progressBar != null){
					progressBar.setProgress(this.targetProgress);
				}
				if(timerHandler != null){
					timerHandler.removeMessages(2);
				}
			}
		}
	}
	
	/**
	 * 显示进度条
	 */
	public void show(){
		
		boosting = false;
		running = true;
		// Each show resets the bar to 10 and posts the first tick right away, not after 50 ms.
		progress = 10;
		if(handler != null){
			handler.sendEmptyMessage(0);
		}
		if(timerHandler != null){
			timerHandler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 隐藏进度条
	 */
	public void hide(){
		
		// hide fills the bar to 100 first; the message 1 it posts then hides the container and
		// sets the bar back to 0.
		boosting = false;
		running = false;
		progress = 10;
		if(progressBar != null){
			progressBar.setProgress(100);
		}
		if(handler != null){
			handler.sendEmptyMessage(1);
		}
		if(timerHandler != null){
			timerHandler.removeMessages(2);
		}
	}
	
	public View getContainer(){
		
		return container;
	}
	
	/**
	 * 走的更快些
	 */
	public void boost(){
		
		// Stays on until the next show() or hide() clears it.
		boosting = true;
	}
	
	/**
	 * 释放该进度条
	 */
	public void release(){
		
		// The container and handlers are set to null so that every later call fails its null
		// checks; pending handler messages are removed first so no tick runs after release.
		if(container != null){
			container.removeAllViews();
			container = null;
		}
		if(progressBar != null){
			progressBar.setBackgroundDrawable(null);
			progressBar.setProgressDrawable(null);
			progressBar = null;
		}
		if(timerHandler != null){
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler = null;
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}
