package com.welsaria.game.gravityfightsFREE;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener, View.OnClickListener 
{
	private Sensor mSensorOrient;
	private SensorManager mSensorManager;
	
	private MainLoop mainloop;
	public MainAct mMainActivity;
	
	private float azi_avg = 0, azi_sum=0, azifinal=0, aziprec = 0;
	
	private boolean OKori = false;
	
	private float ori_avg = 0;
	private int ori_N = 0;	
	private float ori_sum = 0;	
	private float[] orient = new float[3];
	private float orifinal = 0, oriprec=0;
	private float pitch_avg = 0;
	private float pitch_sum = 0;	
	private float pitchfinal = 0, pitchprec=0;
	
	public long warntime=0;
	
	/** Handle to the surface manager object we interact with */
    public SurfaceHolder mSurfaceHolder;
    protected Context mContext;
	
	public GameView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// register our interest in hearing about changes to our surface
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Each new view replaces the shared GameGraph.
        GameGraph.globalGameGraph = new GameGraph(context.getApplicationContext());
        mContext = context.getApplicationContext();
        
        // allow us to handle certain key strokes ourselves
        setFocusable(true);
	}
	
	/**
	 * Zeroing the wanted heading and direction stops the ship from keeping the last tilt once the
	 * sensor no longer updates it.
	 */
	public void disableSensor()
    {
    	if(mSensorManager != null)
    	{
			mSensorManager.unregisterListener(this, mSensorOrient);
    	}
    	GameStatus.globalGameStatus.mLastWantedHeading=0;
    	GameStatus.globalGameStatus.mLastWantedXDir=0;
    	GameStatus.globalGameStatus.mLastWantedYDir=0;
    	mSensorOrient = null;
    	mSensorManager = null;
    }
	
	/**
     * Initializes the game to current GameStatus level, mode etc.
     */
    public void doInitGame()
    {
    	GameStatus gs = GameStatus.globalGameStatus;
    	
    	// Clear the entity list before populating the level
    	GameGraph.globalGameGraph.GameEnts.clear();
    	Runtime.getRuntime().gc();
    	
    	// Add the player
    	GameEnt_Ship pl = new GameEnt_Ship(mContext); 
    	pl.mVisible=false;
    	GameGraph.globalGameGraph.GameEnts.addElement(pl);
    	
    	// Now add other game elements dependent on levels
    	switch((gs.mLevel-1) % 1) 
    	{
    		case 0:
    		{
    			GameEnt_Base base;
    	    	GameEntity p;
    	    	GameEnt_Turret t;
    	    	GameEnt_Stargate st;

    			base = new GameEnt_Base(mContext);
    			base.SetCenterXY(895, 552);
    			GameGraph.globalGameGraph.GameEnts.addElement(base);    			

    			base = new GameEnt_Base(mContext);
    			base.SetCenterXY(594, 670);
    			GameGraph.globalGameGraph.GameEnts.addElement(base);

    	   		//PULSES on the left
	    		for (int loop=0;loop<gs.mLevel+2;loop++)
		    	{
		    		int x,y;
		    		x = (int)(62+140*Math.random());
		    		y = (int)(460+130*Math.random());
		    		p= new GameEnt_Pulse(mContext);
		    		p.SetCenterXY(x,y);
		    		GameGraph.globalGameGraph.GameEnts.addElement(p);
		    	}
    			
    			//PULSES on the right
	    		for (int loop=0;loop<gs.mLevel+4;loop++)
		    	{
		    		int x,y;
		    		x = (int)(700+180*Math.random());
		    		y = (int)(130+270*Math.random());
		    		p= new GameEnt_Pulse(mContext);
		    		p.SetCenterXY(x,y);
		    		GameGraph.globalGameGraph.GameEnts.addElement(p);
		    	}
    		    	
		    	//left down turret
		    	t = new GameEnt_Turret(mContext);
		    	t.SetCenterXY(162, 680);
		    	t.mKillable=true;
		    	GameGraph.globalGameGraph.GameEnts.addElement(t);

		    	//switches
		    	GameEnt_SchemaSwitch sw;
		    	sw = new GameEnt_SchemaSwitch(mContext);
		    	sw.mHeading = 0f;
		    	sw.SetCenterXY(938, 205);
		    	GameGraph.globalGameGraph.GameEnts.addElement(sw);
		    	sw = new GameEnt_SchemaSwitch(mContext);
		    	// Float arithmetic: 3*360/8 = 135 degrees, and below 5*360/6 = 300.
		    	sw.mHeading = (float)3*360/8;
		    	sw.SetCenterXY(125, 665);
		    	GameGraph.globalGameGraph.GameEnts.addElement(sw);

		    	sw = new GameEnt_SchemaSwitch(mContext);
		    	sw.mHeading = (float)5*360/6;
		    	sw.SetCenterXY(575, 480);
		    	GameGraph.globalGameGraph.GameEnts.addElement(sw);

		    	//stargate
		    	st=new GameEnt_Stargate(mContext);
		    	st.SetCenterXY(790, 665);
		    	GameGraph.globalGameGraph.GameEnts.addElement(st);
    		} break;
    		case 1:
    		{
    			GameEnt_Base base;
    	    	GameEnt_Turret t;
    	    	GameEnt_Stargate st;
    	    	GameEntity p;
    	    	
    			base = new GameEnt_Base(mContext);
    			base.SetCenterXY(514, 426);
    			GameGraph.globalGameGraph.GameEnts.addElement(base);   

    			st = new GameEnt_Stargate(mContext);
    			st.SetCenterXY(626, 690);
    			GameGraph.globalGameGraph.GameEnts.addElement(st);
    			
    	    	GameEnt_SchemaSwitch sw;
    	    	sw = new GameEnt_SchemaSwitch(mContext);
    	    	sw.mHeading = 230f;
    	    	sw.SetCenterXY(155, 90);
    	    	GameGraph.globalGameGraph.GameEnts.addElement(sw);
    	    	
    	    	sw = new GameEnt_SchemaSwitch(mContext);
    	    	sw.mHeading = 145f;
    	    	sw.SetCenterXY(95, 655);
    	    	GameGraph.globalGameGraph.GameEnts.addElement(sw);
    	    	
    	    	sw = new GameEnt_SchemaSwitch(mContext);
    	    	sw.mHeading = 230f;
    	    	sw.SetCenterXY(65, 395);
    	    	GameGraph.globalGameGraph.GameEnts.addElement(sw);
    	    	
    	    	t = new GameEnt_Turret(mContext);
    	    	t.SetCenterXY(426,695);
    	    	t.mKillable=true;
    	    	GameGraph.globalGameGraph.GameEnts.addElement(t);
    	    	
    	    	t = new GameEnt_Turret(mContext);
    	    	t.SetCenterXY(756,60);
    	    	t.mKillable=true;
    	    	t.mOrientation=160;
    	    	GameGraph.globalGameGraph.GameEnts.addElement(t);
    	    	
    	    	
    	    	// Add pulses
    	    	for (int loop=0;loop<gs.mLevel;loop++)
     	    	{
     	    		int x,y;
     	    		x = (int)(160+100*Math.random());
     	    		y = (int)(340+220*Math.random());
     	    		p= new GameEnt_Pulse(mContext);
     	    		p.SetCenterXY(x,y);
     	    		GameGraph.globalGameGraph.GameEnts.addElement(p);
     	    	}
    	    	//  Add insects
    	    	for (int loop=0;loop<gs.mLevel+1;loop++)
     	    	{
     	    		int x,y;
     	    		x = (int)(650+50*Math.random());
     	    		y = (int)(90+100*Math.random());
     	    		p= new GameEnt_Insect(mContext);

     	    		p.SetCenterXY(x,y);
     	    		GameGraph.globalGameGraph.GameEnts.addElement(p);
     	    	}
    	    	//  Add free enemies
    	    	for (int loop=0;loop<gs.mLevel+1;loop++)
     	    	{
     	    		int x,y;
     	    		x = (int)(850+100*Math.random());
     	    		y = (int)(415+100*Math.random());
     	    		p= new GameEnt_FreeEnemy(mContext);
     	    		p.SetCenterXY(x,y);
     	    		GameGraph.globalGameGraph.GameEnts.addElement(p);
     	    	}
    	    	

    		} break;
    		case 2:
    		{
    			GameEnt_Base base;
    	    	GameEntity p;
    	    	GameEnt_Turret t;
    	    	GameEnt_Stargate st;

    			base = new GameEnt_Base(mContext);
    			base.SetCenterXY(90, 1430);
    			GameGraph.globalGameGraph.GameEnts.addElement(base); 
    			
    			st = new GameEnt_Stargate(mContext);
    			st.SetCenterXY(698, 1388);
    			GameGraph.globalGameGraph.GameEnts.addElement(st);
    			
    	    	GameEnt_SchemaSwitch sw;
    	    	sw = new GameEnt_SchemaSwitch(mContext);
    	    	sw.SetCenterXY(968, 206);
    	    	GameGraph.globalGameGraph.GameEnts.addElement(sw);
    	    	
    	    	sw = new GameEnt_SchemaSwitch(mContext);
    	    	sw.mHeading = (float)3*360/4;
    	    	sw.SetCenterXY(625, 30);
    	    	GameGraph.globalGameGraph.GameEnts.addElement(sw);
    	    	
    	    	sw = new GameEnt_SchemaSwitch(mContext);
    	    	sw.mHeading = 20f;
    	    	sw.SetCenterXY(622, 700);
    	    	GameGraph.globalGameGraph.GameEnts.addElement(sw);
    	    	
    	    	t = new GameEnt_Turret(mContext);
    	    	t.SetCenterXY(662,1194);
    	    	t.mOrientation=350;
    	    	t.mKillable=true;
    	    	GameGraph.globalGameGraph.GameEnts.addElement(t);
    	    	
    	    	t = new GameEnt_Turret(mContext);
    	    	t.SetCenterXY(476,956);
    	    	t.mKillable=true;
    	    	t.mOrientation=315;
    	    	GameGraph.globalGameGraph.GameEnts.addElement(t);
    	    	
    	    	//PULSES on the left
	    		for (int loop=0;loop<gs.mLevel+2;loop++)
		    	{
		    		int x,y;
		    		x = (int)(100+180*Math.random());
		    		y = (int)(200+100*Math.random());
		    		p= new GameEnt_Pulse(mContext);
		    		p.SetCenterXY(x,y);
		    		GameGraph.globalGameGraph.GameEnts.addElement(p);
		    	}
    	    	//  Add floating enemies
    	    	for (int loop=0;loop<gs.mLevel;loop++)
     	    	{
     	    		int x,y;
     	    		x = (int)(850+75*Math.random());
     	    		y = (int)(200+200*Math.random());
     	    		p= new GameEnt_FloatingEnemy(mContext);
     	    		p.SetCenterXY(x,y);
     	    		GameGraph.globalGameGraph.GameEnts.addElement(p);
     	    	}

    		} break;

    	}

    	// The level must have added at least one GameEnt_Base. The ship starts docked at the base
    	// that is found.
    	GameEnt_Base homebase = GameGraph.globalGameGraph.FindBase(); 
    	pl.SetCenterXY(homebase.GetDockedShipX(pl), homebase.GetDockedShipY(pl));
		// Centre the view on the ship. Example: ship at x = 900 with canvas width 480 gives
		// mCanvasXcoord = 660.
		GameGraph.globalGameGraph.mCanvasXcoord = (int)(pl.mX) - GameGraph.globalGameGraph.mCanvasWidth / 2;
		GameGraph.globalGameGraph.mCanvasYcoord = (int)(pl.mY) - GameGraph.globalGameGraph.mCanvasHeight / 2;

    	// Odd levels and even levels use different music
    	if (gs.mLevel%2==1)
    		GameSounds.globalGameSounds.StartMusic(R.raw.maleoscuro, true);
    	else
    		GameSounds.globalGameSounds.StartMusic(R.raw.goguaivo, true);
    	
    	// Must run after every entity is added, so the counts include this level's switches.
    	GameGraph.globalGameGraph.CountSwitchesTeleports();
    	gs.mLastLevelTime = System.currentTimeMillis();

    }
    
	/**
	 * Sensor readings arrive through onSensorChanged until disableSensor unregisters them.
	 */
	public void enableSensor()
    {
    	mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
    	
		mSensorOrient = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
		mSensorManager.registerListener(this, mSensorOrient, SensorManager.SENSOR_DELAY_GAME);
    }
    
    /**
     * Fetches the animation thread corresponding to this view.
     * 
     * @return the animation thread
     */
    public MainLoop getMainLoop() 
    {
        return mainloop;
    }
    
    /**
     * setRunning(false) comes first so the loop can leave; join is retried until it returns
     * without interruption. Afterwards mainloop is null, and setState then skips status messages.
     */
    public void JoinMainLoop()
    {
    	if(mainloop!=null)
    	{
    		// tell the thread to shut down and wait for it to finish
			// this is a clean shutdown
  		  	boolean retry = true;
  		  	mainloop.setRunning(false);
  		  	while (retry) 
  		  	{
  		  		try 
  		  		{
  		  			mainloop.join();
  		  			retry = false;
				} catch (InterruptedException e) {}
  		  	}
  		  	// clear references to thread to help garbage collection
	      	mainloop = null;
    	}
    	
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onClick(View v)
	{
		GameGraph.globalGameGraph.Fire();
	};

	/**
     * Handles keypress from physical buttons.
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Since multiple threads have access to the game state,
        // we need to lock it while we call functions on it to
        // prevent race conditions.
        synchronized (mSurfaceHolder)
        {
        	boolean okStart = false;
        	switch(keyCode) 
        	{
        		case KeyEvent.KEYCODE_DPAD_UP:
        			okStart = true;
        		break;
        		case KeyEvent.KEYCODE_DPAD_DOWN:
        			okStart = true;
        		break;
        		case KeyEvent.KEYCODE_S:
        			okStart = true;
        		break;
        	}
        	
        	GameStatus gs = GameStatus.globalGameStatus;
        	GameGraph gg = GameGraph.globalGameGraph;
        	
        	// Check for resuming from Pause
        	if ( okStart && gs.mMode == GameStatus.STATE_PAUSE )
        	{
        		// Do standard pause -> running transition
        		unpause();
        		return true;
        	}
        	
	        // Look for mode key presses
	       if(gs.mMode == GameStatus.STATE_RUNNING && gg.GameEnts.get(0).mVisible)
	       {
		       switch(keyCode)
		       {
		           case KeyEvent.KEYCODE_DPAD_LEFT:
		           case KeyEvent.KEYCODE_Q:
		        	   // head left
		               gs.mRotating = -1;
		               // A rotation or fire key hands control to the keys by stopping tilt
		               // steering. In this view only surfaceCreated enables it again.
		               disableSensor();
		               return true;
	
		           case KeyEvent.KEYCODE_DPAD_RIGHT:
		           case KeyEvent.KEYCODE_W:
		        	   // head right
		               gs.mRotating = 1;
		               disableSensor();
		               return true;
	
		           case KeyEvent.KEYCODE_DPAD_UP:
		           {
			        	   
		        	   	   disableSensor();
			        	   // fire away
			        	   gg.Fire();	
		           }
		           return true;
	
		           case KeyEvent.KEYCODE_SPACE:
		        	   // turn on the engine
		               gg.GameEnts.get(0).mEngineFiring = true;
		               GameSounds.globalGameSounds.Thrust(true);
		               return true;
		           case KeyEvent.KEYCODE_P:
		        	   pause();
		        	   return true;
		       }
	       }
        }
        return false;
	}
	
	/* Handles key up events */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {
        boolean handled = false;

        GameStatus gs = GameStatus.globalGameStatus;
    	GameGraph gg = GameGraph.globalGameGraph;
    	
        if( gs.mMode == GameStatus.STATE_RUNNING)
        {
        	switch( keyCode )
        	{
            	case KeyEvent.KEYCODE_DPAD_CENTER:
            	case KeyEvent.KEYCODE_SPACE:
                	gg.GameEnts.get(0).mEngineFiring = false;
                	GameSounds.globalGameSounds.Thrust(false);
                	   handled = true;
                	break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_Q:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_W:
                // Releasing either rotation key stops rotation, whichever key was pressed.
                gs.mRotating = 0;
                handled = true;
                break;
            
            }

        }

        return handled;
    }

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Ignore unreliable sensor data
	    if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
	        return;
	    
	    if(event.sensor.getType() == Sensor.TYPE_ORIENTATION)
	    {
		        orient[0] = event.values[0];
		        orient[1] = event.values[1];
		        orient[2] = event.values[2];
		        float z = orient[2];
		        float y = orient[1];
		        if (Math.abs(y)>90)
		        {
		        	// Pitch beyond ±90 means the device is past vertical. Mirror the roll and
		        	// shift the pitch by 180 to fold it back into [-90, 90]. Example: y = 120, z =
		        	// 30 becomes y = -60, z = 150.
		        	z=180-z;
		        	if (y<0)
		        		y=y+180;
		        	else
		        		y=y-180;
		        }
		        orient[2] = -z;
		        orient[1] = -y;
		        
		        float azi2 = -orient[0];
		        float ori2 = orient [2];  //asse sx di mano destra
		        float pitch2= orient [1];   //ase altezza
		        
		        // The first 10 readings only build the baselines and keep the wanted heading and
		        // direction at zero. The 11th reading ends calibration and is not itself turned
		        // into a direction.
		        if (OKori==false)     //calibrazione sensori
		        	if (ori_N<10){
		        		ori_sum+=ori2;
		        		pitch_sum+=pitch2;
		        		azi_sum+=azi2;
		        		ori_N++;
		        		GameStatus.globalGameStatus.mLastWantedHeading=0;
		        		GameStatus.globalGameStatus.mLastWantedXDir=0;
		        		GameStatus.globalGameStatus.mLastWantedYDir=0;
		        	}
		        	else {
		        		OKori=true;    //fine calibrazione
		        		ori_avg=ori_sum/ori_N;
		        		pitch_avg=pitch_sum/ori_N;
		        		azi_avg=azi_sum/ori_N;
		        		  oriprec=0;
		        		  pitchprec = 0;
		        		  aziprec=0;
			        		
		        		Log.w("azi_avg ", Float.toString(azi_avg));

		        	}
		        else { 
		        		
		        		 // Each axis is the offset from its baseline, averaged with the previous
		        		 // smoothed value at weight 1/2. Example: offset 20 with previous 10 gives
		        		 // 15. The *prec values are stored here, before the /10 scaling, so the
		        		 // smoothing memory stays in degrees.
		        		 orifinal =(pitch2-pitch_avg+oriprec)/2;
		        		  oriprec=orifinal;
		        		  pitchfinal =(ori2-ori_avg+pitchprec)/2;
		        		  pitchprec = pitchfinal;
		        		  azifinal=(azi2-azi_avg+aziprec)/2;
		        		  aziprec=azifinal;

		        		// Slowly drift the reference towards the current position when tilted far
		        		if (orifinal>30) 
		        			pitch_avg=pitch_avg+(pitch2-20-pitch_avg)/5;
		        		if (orifinal<-30) 
		        			pitch_avg=pitch_avg+(pitch2+20-pitch_avg)/5;
		        		if (pitchfinal>30) 
		        			ori_avg=ori_avg+(ori2-20-ori_avg)/5;
		        		if (pitchfinal<-30) 
		        			ori_avg=ori_avg+(ori2+20-ori_avg)/5;
		        		if (azifinal>30) 
		        			azi_avg=azi_avg+(azi2-20-azi_avg)/5;
		        		if (azifinal<-30) 
		        			azi_avg=azi_avg+(azi2+20-azi_avg)/5;
		        		
		        		// Dead zone. If every axis is within 1 degree of neutral, the output is
		        		// zero. The heading keeps its zero value rather than being computed from
		        		// atan2(0, 0).
		        		if ((Math.abs(orifinal)<1) && (Math.abs(pitchfinal)<1)&& (Math.abs(azifinal)<1)) {
		        			pitchfinal=0;
				        	orifinal=0;
				        	azifinal=0;
				        	GameStatus.globalGameStatus.mLastWantedHeading=0;
			        		GameStatus.globalGameStatus.mLastWantedXDir=0;
			        		GameStatus.globalGameStatus.mLastWantedYDir=0;
		        		}
		        		else {
		        		
		        		// Scale by 1/10 and clamp to [-1, 1], so a tilt of 10 degrees or more
		        		// gives full deflection. Example: 4 degrees becomes 0.4, and 25 becomes 1.
		        		azifinal/=10;
			        	if (azifinal >1)
			    		      azifinal=1;
			    	      		 if (azifinal <-1)
			    		     		  azifinal=-1;
			        	orifinal/=10;
			        	if (orifinal >1)
			    		      orifinal=1;
			    	      		 if (orifinal <-1)
			    		     		  orifinal=-1;
			        	pitchfinal/=10;
			        	if (pitchfinal >1)
			    		      pitchfinal=1;
			    	      		 if (pitchfinal <-1)
			    		     		  pitchfinal=-1;
		        	
			       	// Roll near ±90 means the device is on its edge. The warning is posted only
			       	// while warntime is 0, and this sets it, so it is sent once rather than on
			       	// every reading.
			       	if (Math.abs(Math.abs(z)-90)<10){
			       		
			       		if(mainloop != null && mainloop.mHandler != null && warntime==0)
			       		{
				       		warntime = System.currentTimeMillis();
				    		Message msg = mainloop.mHandler.obtainMessage();
				    		Bundle bundle = new Bundle();             
				    		bundle.putString("text", "Invalid orientation. Keep device flat.");
				    		bundle.putInt("viz", View.VISIBLE);
				    		msg.setData(bundle);	
				    		mainloop.mHandler.sendMessage(msg);
			       		}
			       		
			       		
			       	}
					
					 // Heading in degrees from the two clamped axes, mapped into [0, 360).
					 // Example: (1, 0) gives 90, (0, -1) gives 180, and (-1, 0) gives -90, which
					 // becomes 270.
					 float alpha2 = (float) Math.atan2(orifinal,pitchfinal);
			       	  alpha2 = (float) Math.toDegrees(alpha2);
			       	
			       	if (alpha2 < 0)
			           	alpha2 += 360;
			       	 GameStatus.globalGameStatus.mLastWantedHeading=alpha2;
		        	}
		        	 // Set in both branches, so inside the dead zone the directions are zero.
		        	 GameStatus.globalGameStatus.mLastWantedXDir=orifinal;
		      		 GameStatus.globalGameStatus.mLastWantedYDir=pitchfinal;
		        	
		        }
	        
	    }
	
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		synchronized (mSurfaceHolder) 
		{
		    switch (event.getAction()) 
		    {
		    	// A second finger fires only while the engine is on, meaning the first finger
		    	// holds the left half. The false return leaves the event unconsumed.
		    	case (MotionEvent.ACTION_POINTER_2_DOWN):
		    		if ( GameGraph.globalGameGraph.GameEnts.get(0).mEngineFiring )
		    			GameGraph.globalGameGraph.Fire();
		        return false;
		    	case (MotionEvent.ACTION_DOWN):
		    		// Left half of the screen is thrust, right half is fire.
		    		if (event.getX() < getWidth() / 2)
		    		{
		    			if(GameGraph.globalGameGraph.GameEnts!=null && GameGraph.globalGameGraph.GameEnts.size()>0 && GameGraph.globalGameGraph.GameEnts.get(0)!=null)
		    				GameGraph.globalGameGraph.GameEnts.get(0).mEngineFiring = true;
		    			GameSounds.globalGameSounds.Thrust(true);
		    		}
		    		else
		    			GameGraph.globalGameGraph.Fire();
		    		
			    return true;
		        case (MotionEvent.ACTION_UP):
		    	case (MotionEvent.ACTION_CANCEL):
		        	// Only a release on the left half turns the engine off.
		        	if (event.getX() < getWidth() / 2)
		        	{
		        		if(GameGraph.globalGameGraph.GameEnts!=null && GameGraph.globalGameGraph.GameEnts.size()>0 && GameGraph.globalGameGraph.GameEnts.get(0)!=null)
		        			GameGraph.globalGameGraph.GameEnts.get(0).mEngineFiring = false;
		        		GameSounds.globalGameSounds.Thrust(false);
		        	}
		    		return true;
		        default:
		            return false;
		    }
		}
	}

	/**
     * Pauses the physics update and animation - requires Handler
     */
    public void pause()
    {
        synchronized (mSurfaceHolder)
        {
        	// Only a running game can be paused.
        	if(GameStatus.globalGameStatus.mMode==GameStatus.STATE_RUNNING)
            setState(GameStatus.STATE_PAUSE);
        }
    }
   
    /**
     * Restarts calibration. The next 10 sensor readings set new baselines, with zero wanted
     * heading meanwhile.
     */
    public void ResetOri()
    {
    	ori_N = 0;	
    	ori_sum = 0;		
    	pitch_sum = 0;
    	azi_sum = 0;
    	  orifinal =0;
    	  pitchfinal =0;
    	  azifinal=0;
    	  oriprec=0;
    	  pitchprec = 0;
    	  aziprec=0;
    	  OKori = false; 
    	  GameStatus.globalGameStatus.mLastWantedHeading=0;
  		  GameStatus.globalGameStatus.mLastWantedXDir=0;
  		  GameStatus.globalGameStatus.mLastWantedYDir=0;
    }
    
    /**
     * Sets the game mode. That is, whether we are running, paused, in the 
     * failure state, in the victory state, etc. Requires a Handler.
     * 
     * @see #setState(int, CharSequence)
     * @param mode the new game mode
     */
    public void setState(int mode) 
    {
       setState(mode, null);
    }
    
    /**
     * Sets the game mode. That is, whether we are running, paused, in the 
     * failure state, in the victory state, etc.
     * 
     * @param mode the new game mode 
     * @param message string to add to screen or null
     */
	public void setState(int mode, CharSequence message)
    {
        /*
        * This method optionally can cause a text message to be displayed
        * to the user when the mode changes. Since the View that actually
        * renders that text is part of the main View hierarchy and not
        * owned by this thread, we can't touch the state of that View.
        * Instead we use a Message + Handler to relay commands to the main
        * thread, which updates the user-text View.
        */
    	
    	GameStatus gs = GameStatus.globalGameStatus;
        // First check if mode to be changed
        if ( gs.mMode != mode )
        {
        	// Cleanup status bar
        	GameGraph.globalGameGraph.PrepareStatusBar();
        	// Keep the mode change synchronised
            synchronized (mSurfaceHolder) 
            {
            	// Set the mode to the new one and note the change time
            	gs.mMode = mode;
            	gs.mModeLastChange = System.currentTimeMillis();
            	
            	// In running mode only hide the status text
                if ( gs.mMode == GameStatus.STATE_RUNNING )
                {
                	if(mainloop!=null)
                	{
                		// Tell the thread to cleanup the status bar
                		Message msg = mainloop.mHandler.obtainMessage();
                		Bundle bundle = new Bundle();
                		bundle.putString("text", "");
                		bundle.putInt("viz", View.INVISIBLE);
                		msg.setData(bundle);
                		mainloop.mHandler.sendMessage(msg);
                	}
                }
                else
                {
                	// Make sure we stop rotating the ship
                	gs.mRotating = 0;

                    Resources res = mContext.getResources();
                    CharSequence str = "";
                    // If we enter a new mode display the message text
                    if ( gs.mMode == GameStatus.STATE_READY )
                    {
                    	// Entering ready recalibrates, so the device position at that moment
                    	// becomes neutral.
                    	ResetOri();
                        str = res.getText(R.string.mode_ready);
                    }
                    else if ( gs.mMode == GameStatus.STATE_PAUSE )
                    {
                        str = res.getText(R.string.mode_pause);
                    }
                    else if ( gs.mMode == GameStatus.STATE_LOSE )
                    {
                        str = res.getText(R.string.mode_lose);
                    }
                    else if ( gs.mMode == GameStatus.STATE_WIN )
                    {
                    	 str = res.getString(R.string.mode_win_prefix) + " " + res.getString(R.string.mode_win_suffix);
                    }
                    if ( message != null )
                    {
                        // A caller's message goes above the mode text.
                        str = message + "\n" + str;
                    }

                    // Relay the message to handler of GameView itself
                    if(mainloop!=null && mainloop.mHandler != null)
                    {
    		    		Message msg = mainloop.mHandler.obtainMessage();
    		    		Bundle bundle = new Bundle();             
    		    		bundle.putString("text", str.toString());
    		    		bundle.putInt("viz", View.VISIBLE);
    		    		msg.setData(bundle);
	    		    	
	    		    	// Send the message to the handler of GameView
	    		    	mainloop.mHandler.sendMessage(msg);
                    }	
            	}
            }
        }
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		synchronized (mSurfaceHolder)
        {
            GameGraph.globalGameGraph.setSurfaceSize(width, height);
        }
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// When surface is created, first find out the dimensions of GameView (width and height)
		synchronized (mSurfaceHolder) 
		{
			// Same lock as the input handlers, so the size is not changed during their updates.
			GameGraph.globalGameGraph.setSurfaceSize(getWidth(), getHeight());
		}		
		
        // create the main loop thread; it's started below
        mainloop = new MainLoop(mSurfaceHolder, new Handler()
        {
        	@Override
            public void handleMessage(Message m)
            {
                GameGraph.globalGameGraph.mStatusText.setVisibility(m.getData().getInt("viz"));
                GameGraph.globalGameGraph.mStatusText.setText(m.getData().getString("text"));
            }
        });
        
        // give it a reference to this view
        mainloop.mGameView = this;
        
        // Inform thread that we are running
        mainloop.setRunning(true);

        // Order matters: resources load before the level is built, and the loop starts only once
        // the level exists. If any step throws, the trace is printed and the thread may not have
        // started.
        try
        {
        	// First load resources
	        GameGraph.globalGameGraph.loadResources(GameStatus.globalGameStatus.mLevel,mContext);
	
	        // Now setup a level
	        doInitGame();
	        
	        // Start the MainLoop thread
            mainloop.start();
	        
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

        // Calibration is cleared before the sensor starts delivering readings.
        ResetOri();
        // enable sensors
        enableSensor();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// join MainLoop
		JoinMainLoop();

		// stop sensors
		disableSensor();
		
		GameGraph.globalGameGraph.unloadResources();
		
		//release the memory
		Runtime.getRuntime().gc();
		
	}
	
	/**
     * Resumes from a pause.
     */
    public void unpause()
    {
        // This needs an existing main loop, that is, a surface between surfaceCreated and
        // surfaceDestroyed.
        synchronized (mSurfaceHolder) 
        {
        	// Move the main loop's time reference 100 ms ahead
        	mainloop.mLastTime = System.currentTimeMillis() + 100;
        }
        setState(GameStatus.STATE_RUNNING);
    }

}
