/*
 * Exchanges framed bytes with a Bluetooth peer through an ICommunication link. A frame is a
 * header, a command, a data length, the data, and a one-byte checksum: the wrapping sum of
 * command, length and data bytes. The constructor starts a thread that sends platform, resolution,
 * time and root state, then two driving-analysis requests, then starts the HID state thread and
 * the parameter file sender. parseProtocol handles incoming frames: it resends parameter frames,
 * reports resolution, updates shared application state and presses phone keys. The HID state
 * thread turns the heartbeat flag set there into a connected or disconnected state.
 */
package com.melnetia.android.bt.utilities;

import android.content.Intent;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.mainbt.Common;
import com.melnetia.android.bt.myinterface.ICommunication;
import com.melnetia.android.bt.myinterface.IPhoneFunction;
import com.melnetia.android.bt.services.BluetoothConnectionService;

import static com.melnetia.android.bt.mainbt.Protocol.FLAG_HEADER;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_HEADER_TO_ARM;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_KEYBOARD;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_KEY_BACK;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_KEY_HOME;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_KEY_MENU;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_KEY_NEXT;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_KEY_PREVIOUS;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_PHONE_TYPE;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_RESOLUTION;
import static com.melnetia.android.bt.mainbt.Protocol.FLAG_SYSTEM_TIME;
import static com.melnetia.android.bt.mainbt.Protocol.ROOT_STATE;

public class ProtocolParser{
	String TAG = this.getClass().getSimpleName();
	int count=0;
	public Handler handler = null;
	/**
	 * Filled from the parameter file before sending. Its 300 bytes are split into 20 frames of 15
	 * bytes each.
	 */
	private byte[] params_data=new byte[300];
	private ICommunication _bt_socketServer = null;
	CrashApplication myApp = null; 
	IPhoneFunction phone=null;
	int phone_Width=0;
	int phone_Height=0;
	
	/**
	 * Protocol.X inside this class names these local codes. The unqualified flags come from the
	 * static imports of the other Protocol class.
	 */
	static class Protocol
	{				
		public final static byte FLAG_PARAM_FILE = 0x21;
		
		/**
		 * HID connected status.
		 */
		public final static byte FLAG_HID_CONNECTED_STATUS = 0x23;
		
		
		public final static byte FLAG_DRIVING_ANALYSIS_DRIVING_STATUS=0x28;
		public final static byte FLAG_DRIVING_ANALYSIS_CAR_INFO=0x29;
		public final static byte FLAG_DRIVING_ANALYSIS_MODE_CONTROL=0x2a;
		
	}
	
	RequestHID_StateThread mRequestHID_StateThread=null;
	public ProtocolParser(ICommunication bt_socketServer, Handler handler)
	{
		myApp = (CrashApplication)CrashApplication.getContext();
		phone=new CPhoneFunction();
		phone_Width=myApp.getPhoneWidth();
		// Width and height are read once here, so a later resolution request resends these values.
		phone_Height=myApp.getPhoneHeight();
		this.handler = handler;
		
		_bt_socketServer = bt_socketServer;		
		// Made here, so that exitThread stops it even before it starts.
		mRequestHID_StateThread=new RequestHID_StateThread();
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{	
				// Sends are 100 ms apart. An interrupt skips every later step, including starting
				// the HID state thread.
				try
				{
					sleep(100);
					sendPhonePlatform();
					sleep(100);
					sendPhoneResolution();
					sleep(100);
					sendSystemTime();
					sleep(100);
					sendPhoneIsRoot();
					sleep(100);
					requestDA_DrivingStatus();
					sleep(100);
					requestDA_CarInfo();
					
					// Starts after about 600 ms of startup sends, so the first poll runs roughly
					// 5.6 s after construction.
					mRequestHID_StateThread.start();
					//send the param file to bt
					if(myApp.is_paramFile())
					{
						// The file is read on this thread before SendParams starts, so params_data
						// is full when frames are built.
						FileTool.getDataFromParamFile(myApp.get_paramFile_path(),params_data);
						new SendParams(_bt_socketServer).start();
						log("send file");
					}else
					{
						log("not send file");
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		};
		
		thread.start();		
	}

	/**
	 * A request with no data, so the checksum is just the command byte, 0x28 here.
	 */
	void requestDA_DrivingStatus()
	{
		byte[] data=new byte[4];
		
		data[0]=FLAG_HEADER_TO_ARM;
		data[1]=Protocol.FLAG_DRIVING_ANALYSIS_DRIVING_STATUS;
		data[2]=0;			
		byte sum = 0;
		for(int i = 1; i <=2; i++) {
			sum += data[i];
		}
		data[3] = sum;
		
		_bt_socketServer.Write(data);
	}
	
	void requestDA_CarInfo()
	{
		byte[] data=new byte[4];
		
		data[0]=FLAG_HEADER_TO_ARM;
		data[1]=Protocol.FLAG_DRIVING_ANALYSIS_CAR_INFO;
		data[2]=0;			
		byte sum = 0;
		for(int i = 1; i <=2; i++) {
			sum += data[i];
		}
		data[3] = sum;
		
		_bt_socketServer.Write(data);
	}	
	
	/**
	 * 发送系统时间
	 */
	void sendSystemTime()
	{		
		log("sendSystemTime");
		
		Time t = new Time();
		t.setToNow();					//取得系统时间。

		int year = t.year;
		// Time.month counts from 0, so one is added to send months 1 to 12.
		int month = 1+t.month;
		int date = t.monthDay;		
		int hour = t.hour;  		//24小时制
		int minute =  t.minute;
		int second = t.second;		
		
		byte[] data=new byte[10];
		
		data[0]=FLAG_HEADER_TO_ARM;
		data[1]=FLAG_SYSTEM_TIME;
		data[2]=6;
		// The year goes out as its offset from 2000 in a single byte.
		data[3]=(byte)(year-2000);	
		data[4]=(byte)month;
		data[5]=(byte)date;
		data[6]=(byte)hour;
		data[7]=(byte)minute;
		data[8]=(byte)second;
			
		byte sum = 0;
		// The checksum covers bytes 1 to 8: command, length 6 and the six time fields. The header
		// is left out.
		for(int i = 1; i <=8; i++) {
			sum += data[i];
		}
		data[9] = sum;
		
		_bt_socketServer.Write(data);
	}	
	
	/**
	 * 发送phone的resolution
	 */
	public void sendPhoneResolution()
	{
		log(String.format("sendPhoneResolution width=%s,height=%s",phone_Width,phone_Height));
		if(_bt_socketServer != null)
		{
			byte[] data=new byte[8];
			
			data[0]=FLAG_HEADER_TO_ARM;
			data[1]=FLAG_RESOLUTION;
			data[2]=4;
			//the phone's width
			data[3]=(byte)(phone_Width>>8);	
			data[4]=(byte)(phone_Width);	
			//the phone's height
			data[5]=(byte)(phone_Height>>8);			
			data[6]=(byte)(phone_Height);	
				
			byte sum = 0;
			for(int i = 1; i <=6; i++) {
				sum += data[i];
			}
			data[7] = sum;
			_bt_socketServer.Write(data);			
		}
	}

	
	/**
	 * 发送自己的系统版本号
	 */		
	public void sendPhonePlatform()
	{
		log("sendPhonePlatform");
		if(_bt_socketServer != null)
		{
			byte[] data=new byte[7];
			
			data[0]=FLAG_HEADER_TO_ARM;
			data[1]=FLAG_PHONE_TYPE;
			data[2]=3;		
			
			try
			{
				// Missing parts count as 0, so "15" is sent as 15.0.0. A version that is not
				// numeric falls into the catch and is sent as 4.0.0.
				String[] temp=(SystemHelper.getSystemVersionNo()+".0.0").split("\\.");			
				data[3]=(byte)Integer.parseInt(temp[0]);	
				data[4]=(byte)Integer.parseInt(temp[1]);	
				data[5]=(byte)Integer.parseInt(temp[2]);			
			} catch (Exception e)
			{
				data[3]=4;	
				data[4]=0;	
				data[5]=0;				
			}
			
			byte sum = 0;
			// data[6] is still zero here, so the sum equals that of bytes 1 to 5.
			for(int i = 1; i <=6; i++) {
				sum += data[i];
			}
			data[6] = sum;
			_bt_socketServer.Write(data);			
		}
	}	
	
	/**
	 *  判断phone是否有rooted,发送有root权限，否则发送无root权限
	 */
	public void sendPhoneIsRoot()
	{
		log("sendPhoneIsRoot");
		if(_bt_socketServer != null)
		{
			byte[] data=new byte[5];
			
			data[0]=FLAG_HEADER_TO_ARM;
			data[1]=ROOT_STATE;
			data[2]=1;		
			//是否有root权限
			data[3]=OtherTool.hasRootPermission()?(byte)1:(byte)2;
			
			byte sum = 0;
			for(int i = 1; i <=3; i++) {
				sum += data[i];
			}
			data[4] = sum;
			_bt_socketServer.Write(data);			
		}
	}		
	
	/**
	 * Frame n carries bytes 15n to 15n+14 of params_data, so 20 frames of 15 bytes cover all 300.
	 * Every call returns a new array, so a frame sent again on request leaves the sender's alone.
	 */
	private byte[] getParamsFrame(int n)
	{
		byte[] temp_params_data=new byte[20];
		temp_params_data[0]=FLAG_HEADER_TO_ARM;
		temp_params_data[1]=Protocol.FLAG_PARAM_FILE;	
		// The length 16 counts the frame number byte plus 15 data bytes.
		temp_params_data[2]=16;	
		temp_params_data[3]=(byte)n;
		
		temp_params_data[4]=params_data[15*n+0];
		temp_params_data[5]=params_data[15*n+1];	
		temp_params_data[6]=params_data[15*n+2];	
		temp_params_data[7]=params_data[15*n+3];	
		temp_params_data[8]=params_data[15*n+4];	
		temp_params_data[9]=params_data[15*n+5];	
		temp_params_data[10]=params_data[15*n+6];	
		temp_params_data[11]=params_data[15*n+7];	
		temp_params_data[12]=params_data[15*n+8];	
		temp_params_data[13]=params_data[15*n+9];	
		temp_params_data[14]=params_data[15*n+10];	
		temp_params_data[15]=params_data[15*n+11];	
		temp_params_data[16]=params_data[15*n+12];	
		temp_params_data[17]=params_data[15*n+13];	
		temp_params_data[18]=params_data[15*n+14];
		
		temp_params_data[19]=0x00;
		// The sum runs over command, length, frame number and data, bytes 1 to 18, into the last
		// byte.
		for(int i=1;i<=18;i++)
		{
			temp_params_data[19] += temp_params_data[i];
		}		
		
		return temp_params_data;
	}
	
	class SendParams extends Thread
	{
		private ICommunication _socketServer = null;
		public SendParams(ICommunication socketServer) 
		{
			_socketServer = socketServer;
		}

		@Override
		public void run()
		{
			// An interrupt only cuts a 15 ms pause short; every one of the 20 frames is still
			// written.
			for(int i=0;i<20;i++)
			{
				_socketServer.Write(getParamsFrame(i));
				
				try
				{
					Thread.sleep(15);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}		

	/*
	 * parse received frames; any frame header sets the heartbeat flag.
	 */
	public  void parseProtocol(byte[] buffer, int length)
	{		
		// Scans byte by byte for headers. The heartbeat flag is set for any header byte, even when
		// the frame turns out incomplete or its checksum fails.
		for(int i = 0; i < length; i ++)
		{
			if(buffer[i] == FLAG_HEADER) //协议头
			{
				myApp.setHeartbeatFlag(true);
				// A header with no room for command and length ends the scan of this buffer.
				if(i + 2 >= length)
				{
					break;
				}
				byte checkSum = 0;//和检验

				// The length is a signed byte, so values above 127 are negative and the frame is
				// skipped. The checksum byte must also lie inside the buffer: a length of 3 at i
				// needs i+6 < length.
				int dataLength = buffer[i+2]; //协议数据长度
				if(dataLength >= 0 && i + dataLength + 3 < length)
				{							
					// Sums bytes i+1 to i+dataLength+2, that is the command, the length and the
					// data.
					for(int j = 1; j < dataLength+3; j ++)
					{
						checkSum += buffer[j+i];
					}

					if(checkSum == buffer[dataLength+3+i]) //比较和校验，若不相等，报文丢包
					{
						switch(buffer[i+1]) //协议的对应的相关功能
						{
						case Protocol.FLAG_PARAM_FILE:
							log("FLAG_PARAM_FILE");
							// The peer asks for one parameter frame again by number. Only numbers
							// 0 to 19 are answered, since 300 / 15 = 20.
							int currentErrorFrameNo=OtherTool.getUnsignedByte(buffer[i+3]);
							if(currentErrorFrameNo < params_data.length / 15)
							{
								_bt_socketServer.Write(getParamsFrame(currentErrorFrameNo));
							}
							break;
						case FLAG_RESOLUTION:
							sendPhoneResolution();
							log("FLAG_RESOLUTION");
							break;								
						case Protocol.FLAG_HID_CONNECTED_STATUS:
							// State 1 means connected, 2 means disconnected; other values change
							// nothing.
							if(buffer[i+3]==1)
							{
								// The broadcast and the landscape forcing happen only when the
								// state moves from not connected to connected.
								if(!myApp.isHID_connecting())//if hid is not connected, when received state message ,send the broadcast.
								{
									CrashApplication.getContext().sendBroadcast(new Intent(Common.Action.MELNETIA_SPP_CONNECTED_HID_CONNECTED));		

									if (myApp.isHDMIConnecting()) // if currently hdmiConnected .
									{
										ChangeOrientationHelper.setOrientationForHIDConnection(
												ChangeOrientationHelper.Orientation.LANDSCAPE, CrashApplication.getContext());
									}	
									
									// On an Android 2.x system with USB connecting, landscape is
									// also forced.
									if (SystemHelper.getSystemVersionNo().split("\\.")[0].equals("2"))
										if (myApp.isUsbConnecting())
										{
											ChangeOrientationHelper.setOrientationForHIDConnection(
													ChangeOrientationHelper.Orientation.LANDSCAPE, CrashApplication.getContext());
										}
								}								
								myApp.setHID_connecting(true);	
								log("HID state:true");
							}else if(buffer[i+3]==2)
							{
								myApp.setHID_connecting(false);							
								log("HID state:false");
							}
							break;		
							
						case Protocol.FLAG_DRIVING_ANALYSIS_DRIVING_STATUS:
						{
							// 1 turns driving mode on and 0 off; other values are ignored.
							// Stopping the video stop service is unconditional, but starting it
							// needs USB connecting.
							int driving_status=buffer[i+3];
							if(driving_status==1)
							{
								log("driving");								
								myApp.setDrivingMode(true);
								if(myApp.isUsbConnecting())
									myApp.startVideoStopService();//start the driving mode activity.
							}else if(driving_status==0)
							{
								log("not driving");	
								//stop the driving mode activity.
								myApp.setDrivingMode(false);
								myApp.stopVideoStopService();
							}
							
							break;
						}
						
						case Protocol.FLAG_DRIVING_ANALYSIS_CAR_INFO:
						{
							// The frame's data length is the string length. Bytes are decoded with
							// the platform default charset.
							int lengthOfString=buffer[i+2];
							if(lengthOfString>0)
							{
								byte[] byteOfString=new byte[lengthOfString];
								System.arraycopy(buffer,i+3,byteOfString,0,lengthOfString);								
								String carInfo=new String(byteOfString);
								myApp.putCarInfo(carInfo);
							}
							
							break;
						}						
						
						case Protocol.FLAG_DRIVING_ANALYSIS_MODE_CONTROL:
						{
							log("FLAG_DRIVING_ANALYSIS_MODE_CONTROL");

							// Code 1 forces landscape, with the theme change and driving check;
							// code 2 stops forcing; others do nothing.
							int control_code=OtherTool.getUnsignedByte(buffer[i+3]);
							switch (control_code)
							{
								case 1:
									ChangeOrientationHelper.setOrientation(
											ChangeOrientationHelper.Orientation.LANDSCAPE, myApp);
									break;
								case 2:
									ChangeOrientationHelper.stopOrientation(myApp);
									break;
									
							default:
								break;
							}		
							
							break;
						}
						
						case FLAG_KEYBOARD: //手机键盘事件
						{
							log("FLAG_KEYBOARD");								
							// A frame too short for the key and state bytes leaves the command
							// switch, and the scan still moves past it.
							if(i + 4 >= length)
							{
								break;
							}
							switch (buffer[i+3])
							{
								case FLAG_KEY_HOME:
								{
									// Only a state byte of 1 triggers the key; any other value is
									// ignored.
									if(buffer[i+4]==0x01)
										phone.HOME();
									break;
								}
								case FLAG_KEY_MENU:
								{
									if(buffer[i+4]==0x01)
										phone.MENU();
									break;
								}
								case FLAG_KEY_BACK:
								{
									if(buffer[i+4]==0x01)
										phone.BACK();
									break;
								}
								case FLAG_KEY_PREVIOUS:
								{
									if(buffer[i+4]==0x01)
										phone.Previous();
									break;										
								}
								case FLAG_KEY_NEXT:
								{
									if(buffer[i+4]==0x01)
										phone.Next();
									break;										
								}
								default:
									break;
							}
							
							break;
						}
						
							default:
								break;
						}	

						// Jumps to the checksum byte, so the loop's i++ lands just after the
						// frame. For a frame at 0 with length 2, i becomes 5, then 6. After a
						// checksum error i is not moved, so scanning resumes inside the bad frame.
						i += dataLength + 3;
					}
					else
					{
						log("Checksum error!");
					}
				}
			}
		}
	}
	
	public void exitThread()
	{
		// The polling loop notices the flag only after its current sleep, up to 5 s later. It may
		// poll once more before it ends.
		if(mRequestHID_StateThread!=null)
		{
			mRequestHID_StateThread.exitThread();
		}
	}
	
	class RequestHID_StateThread extends Thread
	{
		/**
		 * Volatile, so a write from the thread calling exitThread is seen by the loop.
		 */
		volatile boolean flag=false;
		
		public RequestHID_StateThread()
		{
			log("RequestHID_StateThread");
			
			flag=true;
		}
		
		@Override
		public void run() {
			super.run();			
			while(flag)
			{
				try
				{
					sleep(5000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Once RequestHID_State records SPP_DISCONNECTED, no more polls happen until the
				// state is set back to SPP_CONNECTED.
				if (myApp.getBluetoothConnectionState() == CrashApplication.SPP_CONNECTED)
				{
					RequestHID_State();
				}
			}
		}
		
		public void exitThread()
		{
			log("RequestHID_StateThread exit");
			flag=false;
		}		
	}	
	
	void RequestHID_State()
	{
		log("RequestHID_State");
		log("bluetoothConnectionState=" + myApp.getBluetoothConnectionState());

		// The flag is read and then cleared, so the link counts as connected only if a header
		// arrived since the previous poll, about 5 s before.
		if (myApp.isHeartbeatFlag())
		{		
			log("spp connected ");
			myApp.setBluetoothConnectionState(CrashApplication.SPP_CONNECTED);
		} else
		{
			log("spp disconnected");
			myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
		}
		myApp.setHeartbeatFlag(false);

		Intent bluetoothServiceIntent = new Intent();
		bluetoothServiceIntent.setClass(CrashApplication.getContext(), BluetoothConnectionService.class);
		bluetoothServiceIntent.putExtra("SERVICE_REQUEST", "LAUNCH_BT_HID_CONNECTION_SERVICE");		
		// The service is asked to launch the HID connection service on every poll, whatever state
		// was just recorded.
		CrashApplication.getContext().startService(bluetoothServiceIntent);				
	}
	
	void log(String msg)
	{
		Log.d(TAG,msg);
	}
}
