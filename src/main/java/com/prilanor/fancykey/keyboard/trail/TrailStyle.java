/*
 * Holds trail appearance settings. Alpha, color, width and rotation each use either a from/to pair
 * or a single default, chosen by its enabled flag; sampling distance, drawing mode and an optional
 * header/footer and texture complete the set. The path constructor reads them from the first .txt
 * file in a directory, and saveToFile writes the same sections in the same order, because loading
 * matches values by position, not by key. getShape turns the mode into a TrailPainter once and
 * keeps it; a style built by the no-argument constructor already has one from setDefaults.
 */
package com.prilanor.fancykey.keyboard.trail;

import android.graphics.Color;

import com.prilanor.fancykey.util.CacheUtils;
import com.prilanor.fancykey.util.SystemUtils;
import com.prilanor.fancykey.keyboard.trail2.BitmapTrail;
import com.prilanor.fancykey.keyboard.trail2.CircleTrail;
import com.prilanor.fancykey.keyboard.trail2.DoubleImageTrail;
import com.prilanor.fancykey.keyboard.trail2.SmoothPathTrail;
import com.prilanor.fancykey.keyboard.trail2.SquareTrail;
import com.prilanor.fancykey.keyboard.trail2.TrailPainter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class TrailStyle {

	public boolean customized = false;
	public boolean colorEnabled;

	/**
	 * With the color timeline enabled, the first timeline color stands in for the single color;
	 * setColor writes to that same slot.
	 */
	public int getColor() {
		return colorEnabled ? colors[0] : colorDefault;
	}

	public void setColor(int color) {
		if (colorEnabled)
			colors[0] = color;
		else
			colorDefault = color;
	}

	/**
	 * Parallel to colorTimelines and sized from the same count when loaded from a file.
	 */
	public int[] colors;

	public int colorDefault;

	public float[] colorTimelines;

	public boolean alphaEnabled;
	public float alphaDefault;
	public float alphaFrom;
	public float alphaTo;

	public boolean widthEnabled;
	public float widthDefault;
	public float widthFrom;
	public float widthTo;
	public float maxWidth = SystemUtils.dpToPx(6.0f) * 80;

	public boolean rotationEnabled;
	public float rotationDefault;
	public float rotationFrom;
	public float rotationTo;

	/**
	 * TrailRecorder.interpolateTo spaces smooth points by this value.
	 */
	public float sampleDistance; // equal distance sampling
	public float getSampleDistance() {
		return sampleDistance;
	}

	public void setSampleDistance(float sampleDistance) {
		this.sampleDistance = sampleDistance;
	}

	public String mode;//BITMAP  ROUND_LINE  CIRCLE  RECT
	public String bitmapSource;

	public boolean headerFooterEnabled;
	public String header;
	public float headerSize;
	public String footer;
	public float footerSize;

	public boolean textureEnabled;
	public String texture;

	/**
	 * Set only after a file is read through without an exception; stays null for defaults.
	 */
	private String sourcePath;

	private TrailPainter shape;

	public TrailStyle() {
		setDefaults();
	}

	public String getSourcePath() {
		return sourcePath;
	}

	/**
	 * Falls back to setDefaults when the directory does not exist or holds no .txt file; the first
	 * .txt in the listing is used.
	 */
	public TrailStyle(String path) {
		String fkFile = null;
		File dir = new File(path);
		if (dir.exists()) {
			for (File file : dir.listFiles()) {
				if (file.getName().endsWith(".txt")) {
					fkFile = file.getAbsolutePath();
					break;
				}
			}
		}
		if (fkFile != null) {
			BufferedReader r = null;
			try {
				r = new BufferedReader(new InputStreamReader(new FileInputStream(fkFile)));
				// Values are read strictly in sequence. Each enabled flag decides whether the next
				// one or two values are a from/to pair or a default, so the file must follow the
				// same branching that saveToFile produces.
				readValue(r); // duration
				alphaEnabled = Boolean.valueOf(readValue(r));
				if (alphaEnabled) {
					alphaFrom = Float.valueOf(readValue(r));
					alphaTo = Float.valueOf(readValue(r));
				} else {
					alphaDefault = Float.valueOf(readValue(r));
				}

				colorEnabled = Boolean.valueOf(readValue(r));
				if (colorEnabled) {
					int count = Integer.valueOf(readValue(r));
					colorTimelines = new float[count];
					colors = new int[count];
					for (int i = 0; i < count; i++)
						colorTimelines[i] = Float.valueOf(readValue(r));
					for (int i = 0; i < count; i++)
						colors[i] = Integer.valueOf(readValue(r), 16);
				} else {
					colorDefault = Integer.valueOf(readValue(r), 16);
				}

				widthEnabled = Boolean.valueOf(readValue(r));
				if (widthEnabled) {
					// Widths and the other sizes are stored in the file as the input of
					// SystemUtils.dpToPx and kept in fields as its result; saveToFile reverses
					// this with pxToDp.
					widthFrom = SystemUtils.dpToPx(Float.valueOf(readValue(r)));
					widthTo = SystemUtils.dpToPx(Float.valueOf(readValue(r)));
				} else {
					widthDefault = SystemUtils.dpToPx(Float.valueOf(readValue(r)));
				}

				rotationEnabled = Boolean.valueOf(readValue(r));
				if (rotationEnabled) {
					rotationFrom = Float.valueOf(readValue(r));
					rotationTo = Float.valueOf(readValue(r));
				} else {
					rotationDefault = Float.valueOf(readValue(r));
				}

				// TOUCH_DOT, SMOOTH_TOUCH_DOT and any unrecognised type keep this 6.0, which is
				// not passed through dpToPx; only EQUAL_DISTANCE reads a further distance value.
				sampleDistance = 6.0f;
				switch (readValue(r).toUpperCase()) {
					case "TOUCH_DOT":
						break;
					case "EQUAL_DISTANCE":
						sampleDistance = SystemUtils.dpToPx(Float.valueOf(readValue(r)));
						break;
					case "SMOOTH_TOUCH_DOT":
						break;
				}

				mode = readValue(r).toUpperCase();
				// Only BITMAP mode has an extra source line; other modes go straight on to the
				// header/footer section.
				if (mode.equals("BITMAP")) {
					bitmapSource = readValue(r);
				}

				headerFooterEnabled = Boolean.valueOf(readValue(r));
				if (headerFooterEnabled) {
					header = readValue(r);
					headerSize = SystemUtils.dpToPx(Float.valueOf(readValue(r)));
					footer = readValue(r);
					footerSize = SystemUtils.dpToPx(Float.valueOf(readValue(r)));
				}

				textureEnabled = Boolean.valueOf(readValue(r));
				if (textureEnabled)
					texture = readValue(r);

				sourcePath = path;
			} catch (Exception e) {
				// A failure leaves the fields read so far in place. A missing value makes
				// readValue return null, which fails at the next numeric parse or toUpperCase
				// call. mode falls back to ROUND_LINE only when it was not yet read, so getShape
				// still has a mode.
				e.printStackTrace();
				if (mode == null)
					mode = "ROUND_LINE";
			} finally {
				CacheUtils.closeQuietly(r);
			}
		} else
			setDefaults();
	}

	/**
	 * Used when no file is loaded: a round line tapering from dpToPx(6) to dpToPx(1.8). shape is
	 * built here, so later changes to mode do not affect what getShape returns for this instance.
	 */
	private void setDefaults() {
		customized = false;
		alphaEnabled = false;
		colorEnabled = false;
		widthEnabled = true;
		widthTo = SystemUtils.dpToPx(1.8f);
		widthFrom = SystemUtils.dpToPx(6);
		rotationEnabled = false;
		headerFooterEnabled = false;
		textureEnabled = false;
		sampleDistance = SystemUtils.dpToPx(6);
		widthDefault = sampleDistance;
		mode = "ROUND_LINE";

		shape = new SmoothPathTrail(this);

		// Alpha 20 sits in the color's own byte; the separate alphaDefault of 230 is what
		// getAlphaFrom and getAlphaTo return.
		colorDefault = Color.argb(20, 0x00, 0x94, 0xe6);
		alphaDefault = 230;
	}

	// returns the text after the colon of the next value line, skipping "--" section headers
	private String readValue(BufferedReader r) throws IOException {
		String line = null;
		// Lines without a colon, such as the first line saveToFile writes, are skipped. Keys are
		// ignored and only the text after the first colon is returned, so values may contain
		// further colons; returns null at end of file.
		while ((line = r.readLine()) != null) {
			if (line.trim().startsWith("--")) continue;
			if (line.indexOf(":") != -1) {
				return line.substring(line.indexOf(":") + 1).trim();
			}
		}
		return null;
	}

	public TrailPainter getShape() {
		// Built on the first call and cached. Unknown modes get SmoothPathTrail, like ROUND_LINE,
		// and with header/footer enabled the chosen painter is wrapped in DoubleImageTrail.
		if (shape == null) {
			if (mode.equals("RECT"))
				shape = new SquareTrail(this);
			else if (mode.equals("CIRCLE"))
				shape = new CircleTrail(this);
			else if (mode.equals("ROUND_LINE"))
				shape = new SmoothPathTrail(this);
			else if (mode.equals("BITMAP"))
				shape = new BitmapTrail(this);
			else
				shape = new SmoothPathTrail(this);
			if (this.headerFooterEnabled && shape != null)
				shape = new DoubleImageTrail(shape);
		}

		return shape;
	}


	public int getAlphaFrom() {
		// The float alpha fields are truncated to int. With alpha disabled both ends return
		// alphaDefault, so from and to match.
		return alphaEnabled ? (int) alphaFrom : (int) alphaDefault;
	}

	public int getAlphaTo() {
		return alphaEnabled ? (int) alphaTo : (int) alphaDefault;
	}

	public void setAlphaFrom(int alpha) {
		// As with setColor, the enabled flag picks which field changes; with alpha disabled,
		// setAlphaFrom and setAlphaTo both write alphaDefault.
		if (alphaEnabled)
			alphaFrom = alpha;
		else
			alphaDefault = alpha;
	}

	public void setAlphaTo(int alpha) {
		if (alphaEnabled)
			alphaTo = alpha;
		else
			alphaDefault = alpha;
	}

	/**
	 * Writes key : value lines under -- section headers in the order the path constructor reads
	 * them; the keys are only labels. The file is overwritten, and the writer is closed even when
	 * a write throws.
	 */
	public void saveToFile(String path) throws IOException {
		File file = new File(path);
		BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
		try {

		// format
		w.write("config file format\n");

		// duration
		w.write("-- duration --\n");
		// Duration is always written as 750, and the loader reads and discards it.
		w.write("duration : " + 750 + "\n");

		// alpha transform
		w.write("-- alpha transform --\n");
		if (alphaEnabled) {
			w.write("enable : true\n");
			w.write("from : " + alphaFrom + "\n");
			w.write("to : " + alphaTo + "\n");
		} else {
			w.write("enable : false\n");
			w.write("default : " + alphaDefault + "\n");
		}

		// color transform
		w.write("-- color transform --\n");
		if (colorEnabled) {
			w.write("enable : true\n");
			w.write("count : " + colors.length + "\n");
			for (int i = 0; i < colorTimelines.length; i++)
				w.write("timeline" + i + " : " + colorTimelines[i] + "\n");
			for (int i = 0; i < colors.length; i++)
				w.write("color" + i + " : " + Integer.toHexString(colors[i] & 0xffffff) + "\n");
		} else {
			w.write("enable : false\n");
			w.write("default : " + Integer.toHexString(colorDefault & 0x00ffffff) + "\n");
		}

		// width
		w.write("-- width transform --\n");
		if (widthEnabled) {
			w.write("enable : true\n");
			// Pixel widths are truncated to int before pxToDp.
			w.write("from : " + SystemUtils.pxToDp((int) widthFrom) + "\n");
			w.write("to : " + SystemUtils.pxToDp((int) widthTo) + "\n");
		} else {
			w.write("enable : false\n");
			w.write("default : " + SystemUtils.pxToDp((int) widthDefault) + "\n");
		}

		// rotation
		w.write("-- rotation transform --\n");
		if (rotationEnabled) {
			w.write("enable : true\n");
			w.write("from : " + rotationFrom + "\n");
			w.write("to : " + rotationTo + "\n");
		} else {
			w.write("enable : false\n");
			w.write("default : " + rotationDefault + "\n");
		}

		// sample
		w.write("-- sampler --\n");
		// The sampler is always saved as EQUAL_DISTANCE, so reloading applies the saved distance
		// even when the file was first loaded with another sampler type.
		w.write("type : " + "EQUAL_DISTANCE" + "\n");
		w.write("distance : " + SystemUtils.pxToDp((int) sampleDistance) + "\n");

		// shape
		w.write("-- mode --\n");
		if (mode.equals("ROUND_LINE"))
			w.write("type : ROUND_LINE\n");
		else if (mode.equals("CIRCLE"))
			w.write("type : CIRCLE\n");
		else if (mode.equals("RECT"))
			w.write("type : RECT\n");
		else if (mode.equals("BITMAP")) {
			w.write("type : BITMAP\n");
			w.write("source : " + bitmapSource + "\n");
		}

		// header and footer
		w.write("-- header and footer --\n");
		if (headerFooterEnabled) {
			w.write("enable : true\n");
			w.write("header : " + header + "\n");
			w.write("header size : " + SystemUtils.pxToDp((int) headerSize) + "\n");
			w.write("footer : " + footer + "\n");
			w.write("header size: " + SystemUtils.pxToDp((int) footerSize) + "\n");
		} else {
			w.write("enable : false\n");
		}

		// texture
		w.write("-- texture --\n");
		if (textureEnabled) {
			w.write("enable : true\n");
			w.write("texture : " + texture + "\n");
		} else {
			w.write("enable : false\n");
		}
		w.flush();
		} finally {
			w.close();
		}
	}

}
