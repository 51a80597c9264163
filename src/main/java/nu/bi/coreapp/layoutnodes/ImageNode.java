/*
 * Describes one image to show: its URL, caption, width weight, image option string, loading mode
 * and click target. The tag constructor fills these from IMG attributes and makes relative URLs
 * absolute by prefixing the given base. The three-argument constructor sets url, weight and
 * caption directly.
 */
package nu.bi.coreapp.layoutnodes;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;

import nu.bi.coreapp.Util;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;

public class ImageNode extends TagNode {

	public String url;
	public String caption;
	public int weight = -1;
	/**
	 * Option string used when binuimgopt is absent.
	 */
	public String binuImgOpt = "c_fit";
	/**
	 * Kept as the raw attribute text; mModeMap maps only the lower-case names to Mode, so a value
	 * in other case has no entry there.
	 */
	public String mode = "immediate";
	public String clickUrl;

	public enum Mode {
		IMMEDIATE,
		ONCLICK
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Filled once by the static block below; it is public and mutable.
	 */
	public static final HashMap<String, Mode> mModeMap = new HashMap<>();

	static {
		mModeMap.put("immediate", Mode.IMMEDIATE);
		mModeMap.put("onclick", Mode.ONCLICK);
	}

	public String getMode() {
		return mode;
	}

	public String getUrl() {
		return url;
	}

	@Nullable
	public String getCaption() {
		return caption;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public int getWeight() {
		return weight;
	}

	public String getBinuImgOpt() {
		return binuImgOpt;
	}

	/**
	 * The Ultimate Image Node in case Markdown seems too much
	 * @param url Full URL for image
	 * @param weight Scalar for width of backdrop image
	 * @param caption Caption to display, if any
	 */
	public ImageNode(final String url, final int weight, @Nullable final String caption) {
		super(TagNode.Label.IMG);
		this.url = url;
		this.weight = weight;
		this.caption = caption;
	}

	/**
	 * Names are lower-cased before matching; href and clickurl set the same field, so whichever
	 * comes later in the attribute list wins, and the same holds for src and url.
	 */
	public ImageNode(final TagNode img, final String docUrl) {
		super(img.getName());

		final AttributeList attributes = img.getAttrList();
		if (attributes != null) {
			final Iterator<Attribute> iter = attributes.getIterator();
			while (iter.hasNext()) {
				final Attribute attr = iter.next();
				switch (attr.getName().toLowerCase()) {
					case "alttext":
						this.caption = attr.getValue();
						break;
					case "weight":
						this.weight = Util.getIntValue(attr.getValue(), -1);
						break;
					case "binuimgopt":
						this.binuImgOpt = attr.getValue();
						break;
					case "mode":
						this.mode = attr.getValue();
						break;
					case "href":
					case "clickurl":
						String href = attr.getValue();
						// An empty href leaves clickUrl null.
						if (!href.isEmpty()) {
							if (!TagNode.httpRegex.matcher(href).matches())
								href = docUrl + href;
							clickUrl = href;
						}
						break;
					case "src":
					case "url":
						String url = attr.getValue();
						// Plain concatenation with no separator added: base B and src img/a.png
						// give Bimg/a.png, and an empty src yields the base itself.
						if (!TagNode.httpRegex.matcher(url).matches()) url = docUrl + url;
						this.url = url;
						break;
				}
			}
		}
	}

}
