package app.feed.parse;

import android.text.TextUtils;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.net.URI;

/**
 * Images and media of feed items: the content's first usable image, the item's own media, and
 * the HTML that shows them.
 */
public final class MediaHelper {

    private MediaHelper() {
    }

    /** Drops scripts, styles and forms from the content, and gives lazy images their source. */
    public static void sanitize(Element body) {
        body.select("script, style, form").remove();
        for (Element img : body.select("img[data-src]")) {
            if (TextUtils.isEmpty(img.attr("src"))) {
                img.attr("src", img.attr("data-src"));
            }
        }
    }

    /**
     * The first usable image of the content as an absolute url: not a data uri and not a 1x1
     * tracking pixel. Relative sources are resolved against the item's link. "" when there is none.
     */
    public static String getImageUrl(Elements images, String link) {
        for (Element img : images) {
            String src = img.attr("src").trim();
            if (TextUtils.isEmpty(src) || src.startsWith("data:")
                    || "1".equals(img.attr("width")) || "1".equals(img.attr("height"))) {
                continue;
            }
            String url = absolute(src, link);
            if (url.startsWith("http")) {
                return url;
            }
        }
        return "";
    }

    /**
     * The item's own image: media:content of an image, media:thumbnail, an image enclosure (RSS
     * enclosure or Atom link rel=enclosure), or itunes:image. "" when there is none.
     */
    public static String getItemImageUrl(Element item, String link) {
        for (Element media : item.select("media|content[url]")) {
            if ("image".equals(media.attr("medium")) || media.attr("type").startsWith("image")) {
                return absolute(media.attr("url"), link);
            }
        }
        Element thumbnail = item.select("media|thumbnail[url]").first();
        if (thumbnail != null) {
            return absolute(thumbnail.attr("url"), link);
        }
        for (Element enclosure : enclosures(item)) {
            if (enclosure.attr("type").startsWith("image")) {
                return absolute(enclosureUrl(enclosure), link);
            }
        }
        Element itunes = item.select("itunes|image[href]").first();
        return itunes != null ? absolute(itunes.attr("href"), link) : "";
    }

    public static String imageHtml(String imageUrl) {
        return "<p><img src=\"" + imageUrl + "\"></p>";
    }

    /**
     * HTML players for the item's enclosures and media:content of the kind given, "audio" or
     * "video"; "" when it has none.
     */
    public static String mediaHtml(Element item, String kind) {
        StringBuilder html = new StringBuilder();
        Elements media = enclosures(item);
        media.addAll(item.select("media|content[url]"));
        for (Element enclosure : media) {
            String url = enclosureUrl(enclosure);
            if (!TextUtils.isEmpty(url) && (enclosure.attr("type").startsWith(kind + "/")
                    || kind.equals(enclosure.attr("medium"))) && html.indexOf(url) < 0) {
                html.append("<p><").append(kind).append(" controls src=\"").append(url).append("\"></")
                        .append(kind).append("></p>");
            }
        }
        return html.toString();
    }

    private static Elements enclosures(Element item) {
        return item.select("enclosure, link[rel=enclosure]");
    }

    private static String enclosureUrl(Element enclosure) {
        return enclosure.hasAttr("url") ? enclosure.attr("url") : enclosure.attr("href");
    }

    private static String absolute(String url, String link) {
        try {
            return TextUtils.isEmpty(link) ? url : URI.create(link.trim()).resolve(url.trim()).toString();
        } catch (Exception e) {
            return url;
        }
    }
}
