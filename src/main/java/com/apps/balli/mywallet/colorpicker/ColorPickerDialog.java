package com.apps.balli.mywallet.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.apps.balli.mywallet.R;

/**
 * Colour picker dialog: a hue bar and a square where saturation rises to the right and brightness
 * falls downwards. The old colour and the new one are shown side by side. OK hands the picked
 * opaque colour to onOk; Cancel, or backing out, calls onCancel.
 */
public class ColorPickerDialog
{
	public interface OnColorPickerListener
	{
		void onOk(ColorPickerDialog dialog, int color);
		void onCancel(ColorPickerDialog dialog);
	}

	final AlertDialog dialog;
	final OnColorPickerListener listener;
	/**
	 * Hue (0 to 360), saturation and value (0 to 1) of the colour being picked.
	 */
	final float[] hsv = new float[3];
	final View newColorView;
	/**
	 * The white-to-hue layer of the square, recoloured when the hue changes.
	 */
	final GradientDrawable hueGradient;

	public ColorPickerDialog(Context context, int initialColor, OnColorPickerListener listener)
	{
		this.listener = listener;
		Color.colorToHSV(initialColor, hsv);
		View view = LayoutInflater.from(context).inflate(R.layout.color_picker, null);

		view.findViewById(R.id.ambilwarna_oldColor).setBackgroundColor(initialColor);
		newColorView = view.findViewById(R.id.ambilwarna_newColor);

		// White to the pure hue across, under a clear-to-black shade downwards, which gives the
		// colour of every saturation and value at this hue.
		hueGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, Color.WHITE});
		GradientDrawable shade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.BLACK});
		View satBriView = view.findViewById(R.id.ambilwarna_viewSatBri);
		satBriView.setBackground(new LayerDrawable(new Drawable[]{hueGradient, shade}));
		satBriView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				hsv[1] = Math.max(0f, Math.min(1f, event.getX() / v.getWidth()));
				hsv[2] = Math.max(0f, Math.min(1f, 1f - event.getY() / v.getHeight()));
				update();
				return true;
			}
		});

		SeekBar hueBar = (SeekBar) view.findViewById(R.id.ambilwarna_viewHue);
		hueBar.setProgress((int) hsv[0]);
		hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				hsv[0] = progress;
				update();
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		update();

		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.color)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface d, int which)
					{
						ColorPickerDialog.this.listener.onOk(ColorPickerDialog.this, Color.HSVToColor(hsv));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface d, int which)
					{
						ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface d)
					{
						ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
					}
				})
				.create();
	}

	public void show()
	{
		dialog.show();
	}

	/**
	 * Shows the colour being picked and tints the square with the current hue.
	 */
	void update()
	{
		newColorView.setBackgroundColor(Color.HSVToColor(hsv));
		hueGradient.setColors(new int[]{Color.WHITE, Color.HSVToColor(new float[]{hsv[0], 1f, 1f})});
	}
}
