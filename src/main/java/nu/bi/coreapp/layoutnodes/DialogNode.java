/*
 * Represents a DIALOG tag as a node that pops up an Android AlertDialog. The tag constructor reads
 * the title, style, id, action, onexit, mode and atcount attributes and the first text child.
 * execute then uses mode and stored state to decide whether to call showDialog, and records a date
 * value and the message id in the MainActivity preferences. showDialog builds a rate, share or
 * plain message dialog according to action. It reads nav_count from the BinuProxy preferences and
 * the decline and done flags from the MainActivity preferences.
 */
package nu.bi.coreapp.layoutnodes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Locale;

import nu.bi.coreapp.Constants;
import nu.bi.coreapp.IntUtil;
import nu.bi.coreapp.MenuAction;
import nu.bi.coreapp.R;
import nu.bi.coreapp.Util;
import nu.bi.coreapp.styles.MarkdownStyle;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.Attribute;
import nu.bi.coreapp.treebuilder.AttributeList;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TextNode;
import nu.bi.coreapp.treebuilder.TreeNode;
import nu.bi.coreapp.treebuilder.TreeNodeType;

/**
 * Custom tag; makes DIALOG available within CONTENT, with attributes specifying which action is attached to
 * the dialog.
 */

public class DialogNode extends TagNode {

	public void setText(String text) {
		this.text = text;
	}

	public String messageId;
	public String title = "";
	public String style;
	public String text = "";
	
	/**
	 * Falls back to VIEW both by default and when the action attribute names no ActionKind
	 * constant.
	 */
	public ActionKind action = ActionKind.VIEW;
	/**
	 * Holds one of the OnExit int codes; only the VIEW dialog reads it, to label its single
	 * button.
	 */
	public int onExit = OnExit.CONTINUE; // default behavior
	public int mode = 1;
	/**
	 * Rate and share dialogs appear only once nav_count exceeds this; it starts from the app-wide
	 * config value and the atcount attribute may override it.
	 */
	public int atCount = Constants.mConfig.mRateAtCount;

	/**
	 * Int codes rather than an enum; the tag constructor maps the onexit attribute onto them by
	 * hand.
	 */
	private static class OnExit {
		private static final int FINISH = 1;
		private static final int CONTINUE = 2;
	}

	/**
	 * Rate and share dialogs are skipped unless nav_count is strictly greater than atCount and the
	 * user has neither declined nor completed that action; with atCount 5, a nav_count of 5 shows
	 * nothing and 6 shows the dialog. The view dialog has no such condition. Every dialog is
	 * non-cancelable, so it closes only through one of its buttons.
	 */
	public final void showDialog(final Context ctx, final ShareIntentNode intent) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		final SharedPreferences prefs = ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		final int navCount = ctx.getSharedPreferences("BinuProxy", Context.MODE_PRIVATE).getInt("nav_count", 0);
		// result unused
		String.format("doAction: action=%s nav=%d atCount=%d", action, navCount, atCount);
		switch (action) {
			case RATE:
				if (navCount > atCount &&
						!prefs.getBoolean("declined_rate_app", false) &&
						!prefs.getBoolean("rated_app", false)) {
					final RateAppClickListener rateAppListener = new RateAppClickListener(ctx, prefs);
					// An empty title falls back to the menu action's title; all three buttons
					// share one listener built from ctx and prefs.
					dialog.setTitle((title.isEmpty()) ? MenuAction.RATE.getTitle() : title)
							.setPositiveButton(R.string.button_rate, rateAppListener)
							.setNeutralButton(R.string.button_remind, rateAppListener)
							.setNegativeButton(R.string.button_decline, rateAppListener)
							.setCancelable(false)
							.setMessage(text.trim()).create().show();
				}
				break;
			case SHARE:
				if (navCount > atCount &&
						!prefs.getBoolean("declined_share_app", false) &&
						!prefs.getBoolean("shared_app", false)) {
					final ShareAppClickListener shareAppListener = new ShareAppClickListener(prefs, ctx, intent);
					dialog.setTitle((title.isEmpty()) ? MenuAction.SHARE.getTitle() : title)
							.setPositiveButton(R.string.button_share, shareAppListener)
							.setNeutralButton(R.string.button_remind, shareAppListener)
							.setNegativeButton(R.string.button_decline, shareAppListener)
							.setCancelable(false)
							.setMessage(text.trim()).create().show();
				}
				break;
			case VIEW:
				final FinishActivityClickListener clickListener = new FinishActivityClickListener(this, ctx);
				// Without a title attribute the dialog is headed "Message"; the one button reads
				// FINISH or CONTINUE according to onExit, and its listener is given this node.
				dialog.setTitle((title.isEmpty()) ? "Message" : title)
						.setPositiveButton((onExit == OnExit.FINISH) ? "FINISH" : "CONTINUE", clickListener)
						.setCancelable(false)
						.setMessage(text.trim()).create().show();
				break;
		}
	}

	/**
	 * Copies attributes from a parsed DIALOG tag; names are lower-cased before matching, so ACTION
	 * and action are treated alike, and unknown names are ignored.
	 */
	public DialogNode(final TagNode dialog) {
		super(dialog.getName());
		
		final AttributeList attributes = dialog.getAttrList();
		if (attributes != null) {
			final Iterator<Attribute> iter = attributes.getIterator();
			while (iter.hasNext()) {
				final Attribute attr = iter.next();
				switch (attr.getName().toLowerCase()) {
					case "title":
						this.title = attr.getValue();
						break;
					case "style":
						this.style = attr.getValue();
						break;
					case "id":
						this.messageId = attr.getValue();
						break;
					case "action":
						try {
							// Upper-casing with Locale.ROOT keeps locale-specific case rules, such
							// as Turkish dotted letters, from altering the name before the enum
							// lookup.
							action = ActionKind.valueOf(attr.getValue().toUpperCase(Locale.ROOT));
						} catch (IllegalArgumentException ex) {
							action = ActionKind.VIEW;
						}
						break;
					case "onexit":
						try {
							final String name = attr.getValue().toUpperCase(Locale.ROOT);
							// An unrecognized onexit value is thrown and caught just below, so it
							// ends up as CONTINUE, the same as the default.
							if (name.equals("FINISH"))
								onExit = OnExit.FINISH;
							else if (name.equals("CONTINUE"))
								onExit = OnExit.CONTINUE;
							else
								throw new IllegalArgumentException(
										"No enum constant nu.bi.coreapp.layoutnodes.DialogNode.OnExit.".concat(name));
						} catch (IllegalArgumentException ex) {
							onExit = OnExit.CONTINUE;
						}
						break;
					case "mode":
						try {
							// An IllegalArgumentException from the parser sets mode 2, not the
							// field default of 1.
							mode = DialogNodeModeParser.parseMode(attr.getValue().toUpperCase(Locale.ROOT));
						} catch (IllegalArgumentException ex) {
							mode = 2;
						}
						break;
					case "atcount":
						// The configured rate count is passed as the fallback value to
						// Util.getIntValue.
						atCount = Util.getIntValue(attr.getValue(), Constants.mConfig.mRateAtCount);
						break;
				}
			}
		}
		// Only a first child that is a leaf text node becomes the message; otherwise text stays
		// empty.
		final TreeNode child = dialog.getChild();
		if (child != null && child.isLeaf() && child.getType() == TreeNodeType.TEXT)
			text = ((TextNode) child).getText();
		// rating and sharing dialogs always use the first mode
		if (action == ActionKind.RATE || action == ActionKind.SHARE)
			mode = 1;
	}

	/**
	 * @param dialogText Text of the dialog
	 */
	public DialogNode(final String dialogText) {
		// Builds a message-only node labelled MD, keeping the defaults of action VIEW and mode 1,
		// with no message id.
		super(TagNode.Label.MD.toString());
		this.text = dialogText;
	}

	/**
	 * Depending on action type: show dialog or track user for rating/sharing
	 * @param ctx Hosting Activity
	 * @param intent The doc's shareIntent node, if any
	 */
	public void execute(final Context ctx, final ShareIntentNode intent) {
		// The switch decides what is written under msg_node_date: 0 after the always-shown case,
		// -1 in the once-per-id case, the current day number in the daily case and 0 otherwise;
		// msg_node_id is written in every case.
		final SharedPreferences prefs = ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		final int lastDialogTime;

		switch (IntUtil.minusOne(mode)) {
			case 0: // show every time
				showDialog(ctx, intent);
				lastDialogTime = 0;
				break;
			case 1: // show unless this message was already shown
				// Skips the dialog only when a message date is recorded and its id matches this
				// node's id ignoring case; a null messageId never matches, so such a dialog is
				// shown.
				if (Constants.mConfig.mMsgNodeDate != 0
						&& Constants.mConfig.mMsgNodeId.equalsIgnoreCase(messageId)) {
					// Already shown
				} else
					showDialog(ctx, intent);
				lastDialogTime = -1;
				break;
			case 2: // show at most once per day
				// Whole days since the Unix epoch, so 172,800,000 ms gives 2. The dialog shows
				// only when the recorded day is earlier, and today is recorded even when nothing
				// was shown.
				final int timeNow = (int) (System.currentTimeMillis() / 1000 / 60 / 60 / 24);
				if (Constants.mConfig.mMsgNodeDate < timeNow) {
					showDialog(ctx, intent);
				}
				lastDialogTime = timeNow;
				break;
			default:
				lastDialogTime = 0;
				break;
		}
		// apply writes the preferences asynchronously, so execute returns without waiting for
		// storage.
		prefs.edit()
				.putInt("msg_node_date", lastDialogTime)
				.putString("msg_node_id", messageId)
				.apply();
	}

	public ActionKind getAction() {
		return action;
	}

	public MarkdownStyle getStyle() {
		// Looks the style up by passing md, the style attribute and message, then casts the
		// result, so the stylesheet must return a MarkdownStyle for it.
		return (MarkdownStyle) Stylesheet.getStyle("md", style, "message");
	}

	public String getText() {
		return text;
	}

}
