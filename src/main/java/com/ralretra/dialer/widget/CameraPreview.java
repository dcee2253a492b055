package com.ralretra.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView {
	
	private int previewWidth = 0;
	private int previewHeight = 0;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureHolder();	
		
	}

	public CameraPreview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		configureHolder();
	}
	
	private void configureHolder() {
		
		SurfaceHolder holder = getHolder();	
		
		//Push buffers type so camera frames can be drawn on the surface
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
		
	}
	
	/**
	 * Called during the measure phase of the layout process to specify which size
	 * the view wants to be.
	 *  
	 * @param widthMeasureSpec : the horizontal space imposed by the parent
	 * @param heightMeasureSpec : the same for the view height
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ){
				
		//following calculations should take place only once		
		if((previewWidth==0)||(previewHeight==0)) {
			int maxWidth = MeasureSpec.getSize( widthMeasureSpec );
			int maxHeight = MeasureSpec.getSize( heightMeasureSpec );
			
			//Try to use width as the main layout size
			//but keep space for other components
			previewWidth = (maxWidth*3)/8;
		
			//4:3 preview aspect ratio
			previewHeight = (previewWidth*3)/4;
						
			if (previewHeight > maxHeight) {
				//height is too high compared to available space
				//preview size is based on height that remain available
				previewHeight = maxHeight;
				// Integer division truncates, e.g. a height of 301 gives a width of 401.
				previewWidth = (previewHeight*4)/3;
			}
		}
		
        //define preview component size
        setMeasuredDimension(previewWidth,previewHeight);
	}	

}
