package com.fennonor.reddit.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennonor.reddit.R;

import org.commonmark.Extension;
import org.commonmark.ext.gfm.tables.TableBlock;
import org.commonmark.ext.gfm.tables.TableCell;
import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.Collections;
import java.util.List;

/**
 * Renders the site's markdown (CommonMark with GFM tables) to HTML, and the HTML to spans with
 * android.text.Html: links become URLSpans, so a TextView needs LinkMovementMethod for taps.
 */
public class MarkdownUtils {

    private static final List<Extension> EXTENSIONS = Collections.singletonList(TablesExtension.create());
    private static final Parser PARSER = Parser.builder().extensions(EXTENSIONS).build();
    private static final HtmlRenderer RENDERER = HtmlRenderer.builder().extensions(EXTENSIONS).build();

    public static Spannable markDownToSpannableWithLinks(Context context, String markdown) {
        return htmlToSpannable(RENDERER.render(PARSER.parse(markdown)));
    }

    /**
     * True when a top-level block of the markdown is a GFM table. Only such tables are laid out
     * as tables by addTableToLinearLayout.
     */
    public static boolean hasTable(String markdown) {
        for (Node node = PARSER.parse(markdown).getFirstChild(); node != null; node = node.getNext()) {
            if (node instanceof TableBlock) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the whole body to the layout, top to bottom: each run of blocks between tables as one
     * TextView with links, and each table as a TableLayout with a TextView per cell (header cells
     * bold).
     */
    public static void addTableToLinearLayout(String markdown, LinearLayout layout, Context context) {
        layout.setOrientation(LinearLayout.VERTICAL);
        StringBuilder html = new StringBuilder();
        for (Node node = PARSER.parse(markdown).getFirstChild(); node != null; node = node.getNext()) {
            if (node instanceof TableBlock) {
                addTextView(html, layout, context);
                layout.addView(createTable(node, context));
            } else {
                html.append(RENDERER.render(node));
            }
        }
        addTextView(html, layout, context);
    }

    /**
     * Adds the HTML gathered so far as one TextView and empties the builder. Nothing is added
     * when it is empty.
     */
    private static void addTextView(StringBuilder html, LinearLayout layout, Context context) {
        if (html.length() > 0) {
            TextView textView = createTextView(htmlToSpannable(html.toString()), context);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            layout.addView(textView);
            html.setLength(0);
        }
    }

    /**
     * The table block holds a head and a body, each holding rows of cells.
     */
    private static TableLayout createTable(Node table, Context context) {
        TableLayout tableLayout = new TableLayout(context);
        // Shrinkable columns wrap their text, so a wide table stays within the layout's width.
        tableLayout.setShrinkAllColumns(true);
        int padding = (int) ImageUtils.convertDpToPixel(4);
        for (Node section = table.getFirstChild(); section != null; section = section.getNext()) {
            for (Node row = section.getFirstChild(); row != null; row = row.getNext()) {
                TableRow tableRow = new TableRow(context);
                for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNext()) {
                    TextView textView = createTextView(htmlToSpannable(RENDERER.render(cell)), context);
                    if (((TableCell) cell).isHeader()) {
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    textView.setPadding(padding, padding, padding, padding);
                    tableRow.addView(textView);
                }
                tableLayout.addView(tableRow);
            }
        }
        return tableLayout;
    }

    private static TextView createTextView(Spannable text, Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(AndroidUtils.getColorFromAttribute(context, R.attr.text_primary));
        textView.setText(text);
        return textView;
    }

    /**
     * Html ends each paragraph with blank lines; trailing whitespace is dropped so the text ends
     * at its last character.
     */
    private static Spannable htmlToSpannable(String html) {
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(html));
        int end = builder.length();
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        return builder.delete(end, builder.length());
    }
}
