package nu.bi.binuproxy;

import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")

public class ImageOptimizer
{
	public static String imageUrlPrefix;

	public static DisplayMetrics displayMetrics;

	/**
	 * Turns "w_300,c_crop" into w=300 and c=crop. Commas fit neither class, so they separate
	 * pairs. Values may also hold '|', ':' and '.'.
	 */
	public static final Pattern optionPattern = Pattern.compile("([\\w]+)\\s*_\\s*([\\w|:.]+)[;]?");

	/**
	 * Prepends image optimization URL to a given one.
	 * 
	 * @param w
	 *            desired width, ignored when set to zero.
	 * @param h
	 *            desired height, ignored when set to zero.
	 * @param url
	 *            original URL.
	 * @param defaultValues
	 *            receives the computed [dw, dh] values.
	 * @return URL incorporating image optimization options.
	 */
	public static String optimize(int w, int h, String url, @Nullable HashMap<String, Integer>
			defaultValues)
	{
		return optimize(w, h, url, null, null, defaultValues);
	}

	/**
	 * Prepends image optimization URL to a given one.
	 * 
	 * @param w
	 *            desired width, ignored when set to zero.
	 * @param h
	 *            desired height, ignored when set to zero.
	 * @param url
	 *            original URL.
	 * @param imgOpt
	 *            string of image optimization options.
	 * @param extras
	 *            additional string that will be appended to option string prior
	 *            to being parsed.
	 * @param defaultValues
	 *            receives the computed [dw, dh] values.
	 * @return URL incorporating image optimization options.
	 */
	public static String optimize(int w, int h, String url, @Nullable String imgOpt, 
			@Nullable String extras, @Nullable HashMap<String, Integer> defaultValues)
	{
		String optimized = url;
		// displayMetrics and imageUrlPrefix are set by the BinuProxy constructor and must be in
		// place before this call.
		float density = displayMetrics.density;

		// Check if it's already an optimized URL
		if (url.startsWith(BinuProxy.getSettings().mExtras.get(ProxySettings.BINU_KEY_IMAGE_SERVER_PROTOCOL)
				+ "://" + BinuProxy.getSettings().mDeployment.mImageServer))
		{
			return url;
		}

		HashMap<String, String> options = new HashMap<String, String>();
		Uri uri = Uri.parse(url);
		String uriOpt = uri.getQueryParameter("binuImgOpt");

		// Sources are joined in the order imgOpt, extras, URI query. A key repeated later
		// overwrites the earlier value, so the URI wins.
		String allOpt = imgOpt == null ? "" : imgOpt;

		if (extras != null)
			allOpt += "," + extras;

		if (uriOpt != null)
			allOpt += "," + uriOpt;

		// Split and reassemble as map contents
		Matcher matcher = optionPattern.matcher(allOpt.trim());
		while (matcher.find())
		{
			options.put(matcher.group(1), matcher.group(2));
		}

		// Only crop needs gravity
		String str = options.get("c");
		if (str == null || !str.equalsIgnoreCase("crop"))
		{
			options.remove("g");
		}

		// Set default from width and height if not overridden by URI
		// However, only do so if height and/or width specified
		if (!options.containsKey("w")
				&& !options.containsKey("h"))
		{
			if (w != 0)
				options.put("w", Integer.toString(w));

			if (h != 0)
				options.put("h", Integer.toString(h));
		}

		// Downscale w & h so image occupies the right pixel-size on user display
		if (options.containsKey("w"))
		{
			// Divides by density and truncates: 300 at density 2.0 gives 150, and 100 at 1.5 gives
			// 66. A non-numeric w throws NumberFormatException.
			options.put("w",
					Integer.toString((int) (Integer.parseInt(options.get("w")) / density)));
		}

		if (options.containsKey("h"))
		{
			options.put("h",
					Integer.toString((int) (Integer.parseInt(options.get("h")) / density)));
		}

		// Default display width and height
		if (!options.containsKey("dw"))
		{
			// dw defaults to the raw w argument, not the density-scaled one.
			options.put("dw", Integer.toString(w));
		}
		if (defaultValues != null)
		{
			int fw;
			String fws = options.get("dw");
			// A non-integer dw such as "0.5" is read as a fraction of w: with w 400 it gives 200.
			// A zero result also drops the w option.
			try
			{
				fw = Integer.parseInt(fws);
			}
			catch (NumberFormatException ex)
			{
				// fractional value relative to w
				fw = (int) (w * Double.parseDouble(fws));
			}
			defaultValues.put("dw", fw);
			if (fw == 0)
				options.remove("w");
		}
		// dw and dh only feed defaultValues and never reach the URL.
		options.remove("dw");

		if (!options.containsKey("dh"))
		{
			options.put("dh", Integer.toString(h));
		}
		if (defaultValues != null)
		{
			int fh;
			String fhs = options.get("dh");
			try
			{
				fh = Integer.parseInt(fhs);
			}
			catch (NumberFormatException ex)
			{
				// fractional value relative to h
				fh = (int) (Double.parseDouble(fhs) * h);
			}
			defaultValues.put("dh", fh);
		}
		options.remove("dh");

		// Any source equal to "false" returns the URL unchanged, though defaultValues has already
		// been filled.
		if ((imgOpt == null || !imgOpt.equalsIgnoreCase("false")) && 
				(extras == null || !extras.equalsIgnoreCase("false")) &&
				(uriOpt == null || !uriOpt.equalsIgnoreCase("false")))
		{
			// Optimize
			String optStr = "";
			StringBuilder sb = new StringBuilder(optStr);
			Set<String> keys = options.keySet();
			// HashMap order is unspecified, so option order in the URL may vary between runs.
			for (String key : keys)
			{
				sb.append(key).append("_").append(options.get(key)).append(",");
			}
			optStr = sb.toString();

			// Remove trailing comma if any
			if (optStr.length() > 1 && optStr.charAt(optStr.length() - 1) == ',')
				optStr = optStr.substring(0, optStr.length() - 1);

			// SVG paths discard all collected options and send only w_1.
			if (uri.getPath().matches(".+\\.(svg)"))
				optStr = "w_1";

			// Prefix image server address and options to the URL
			optimized = String.format(imageUrlPrefix + "%s/%s",
					optStr, url);

			if(uri.getPath().matches(".+\\.(svg)"))
			{
				optimized = optimized.replaceAll("f_webp,", "f_svg,");
			}
		}

		return optimized;
	}
}
