/*
 * Measures download speed by fetching a given number of test files one after another and averaging
 * the rate of each. runSpeedTest stores the count and calls runTest. runTest loads a random file
 * in an HttpLoadTask, records a TestEntity in the listener and posts message 0, and handleMessage
 * then starts the next load. Once the list holds count entries, message 1 leads to calculateSpeed,
 * which reports the average as an int.
 */
package ru.valvonex.child.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SpeedTest implements Handler.Callback {

	private final static String [] BASE_URLS = {
		"http://speedtest.example/speedtest/files/f100k",
		"http://speedtest.example/speedtest/files/f150k",
		"http://speedtest.example/speedtest/files/f200k"
	};

	
	private class TestEntity {
		public long startTime;
		public long endTime;
		public long length;		// in bytes
			
		public float speed;		// in kb/s
		
		public TestEntity() {
			startTime = System.currentTimeMillis();
		}
		
		public void calcSpeed() {
			float sec = (endTime - startTime) / 1000f;
			// Gives kilobits per second from bytes and milliseconds: 102400 bytes over 2000 ms
			// gives sec 2.0 and 8*102400/2/1024 = 400.
			speed = ( (8 * (length))  / sec / 1024);
		}
		
	}
	
	private List<TestEntity> test = new ArrayList<SpeedTest.TestEntity>();
			
	private ISpeedTestListener listener;
	private Random mRandom;
	private int mCount;
	
	private Handler mHandler;
	
	public SpeedTest(ISpeedTestListener listener) {
		this.listener = listener;
		mRandom	= new Random();
		// Handler(this) binds to the looper of the thread that constructs the object, so every
		// later runTest and calculateSpeed call runs there.
		mHandler = new Handler(this);
	}
	

	public void runSpeedTest(int count) {
		this.mCount = count;
		
		runTest();
		
	}
	
	private void calculateSpeed() throws NoSuchMethodException {
		
		float speed = 0;
		for (int i = 0; i < test.size(); i++) {
			speed += test.get(i).speed;
		}
		// A failed load adds 0 to the sum but still counts in the divisor, so speeds 400, 0 and
		// 200 with mCount 3 give 200. With mCount 0 the result is 0f/0 = NaN, which the int cast
		// turns into 0.
		speed = speed / mCount;
		listener.onTestComplite( (int)speed );
		
	}
	
	private void runTest() {
		// Failed loads are added to the list with zero speed, so they count toward the total and
		// the loop ends after mCount attempts.
		if ( test.size() >= mCount ) {
			mHandler.sendEmptyMessage( 1 );
			return;
		}
		
		// The random number goes into the query string so that each request URL differs.
		final int rnd			= Math.abs(mRandom.nextInt());
		final int indx 			= Math.abs(mRandom.nextInt()) % BASE_URLS.length;
		
		final TestEntity entity = new TestEntity();
		
		StringBuilder builder = new StringBuilder(BASE_URLS[indx]);
		builder.append("?rnd=");
		builder.append(rnd);
		
		new HttpLoadTask(builder.toString(), new HttpLoadListener(){
				
				@Override
				public void onLoadComplite(long contentLen) {
					
					entity.endTime		= System.currentTimeMillis();
					entity.length		= (contentLen);
					
					entity.calcSpeed();
					
					test.add( entity );
					
					// Receive command to run test on next file
					mHandler.sendEmptyMessage( 0 );
				}

				@Override
				public void onError() {
					
					test.add( entity );
					
					// Receive command to run test on next file
					mHandler.sendEmptyMessage( 0 );				
				}
			}).execute();
		
		// Set again after execute() returns, so the interval starts once the load is queued rather
		// than when the entity was constructed.
		entity.startTime	= System.currentTimeMillis();
	}
	
	private interface HttpLoadListener extends EventListener {
		void onLoadComplite(long contentLen);
		void onError();
	}
	
	private static class HttpLoadTask extends AsyncTask<Void, Void, Long> {

		private HttpLoadListener listener;
		private String url;
		
		public HttpLoadTask(String url, HttpLoadListener listener) {
			this.listener = listener;
			this.url = url;
		}
		
		@Override
		protected Long doInBackground(Void... params) {
			if(url == null) {
				return null;
			}
			
			// -1 signals failure and leads to onError. It stays -1 when the status is not 200, and
			// getContentLength also gives a negative value when the length is unknown.
			long ret = -1L;
			final HttpGet request = new HttpGet(url);
	
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ret = entity.getContentLength();
				}
				
				stream.close();
			} catch (Exception e) {
				ret = -1L;
			} finally {
				client.getConnectionManager().shutdown();
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			if(result > -1) {
				listener.onLoadComplite(result);
			} else {
				listener.onError();
			}
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		boolean r = true;
		if ( msg.what == 1 ) {
			try {
				calculateSpeed();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else if ( msg.what == 0 ) {
			runTest();
		} else {
			r = false;
		}
		return r;
	}
	
	public interface ISpeedTestListener {
		public void onTestComplite(int speed) throws NoSuchMethodException;
	}
}
