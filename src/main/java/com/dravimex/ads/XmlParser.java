/*
 * Parses a VAST XML string and answers queries on it: the first Linear element gives the media
 * file, click-through, click tracking and per-event tracking; its first Icon gives an IconParser;
 * and every Companion in the document gives a CompanionAdParser. Lookups use getElementsByTagName,
 * which searches all descendants, so the first match anywhere beneath an element wins. Missing
 * elements give null from text() and an empty set from texts(). The null-tolerant helpers let a
 * document without a Linear element still answer.
 */
package com.dravimex.ads;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * One VAST document: the linear video with its clicks and tracking, its icon and its companions.
 */
final class XmlParser {
    private final Element root;
    /**
     * Null when the document has no Linear element; the linear getters then return null or empty
     * sets.
     */
    private final Element linear;

    /**
     * Throws when the string is not well-formed XML.
     */
    XmlParser(String vast) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(vast))).getDocumentElement();
        linear = first(root, "Linear");
    }

    /**
     * A null parent yields null, so lookups can chain through missing elements without checks.
     */
    static Element first(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    static String text(Element parent, String tag) {
        Element element = first(parent, tag);
        // Trimmed, so whitespace around a URL, including inside CDATA, is dropped.
        return element == null ? null : element.getTextContent().trim();
    }

    /**
     * The LinkedHashSet keeps document order and drops duplicate URLs. A null event accepts every
     * element. getAttribute returns "" for a missing attribute, so such elements never match a
     * non-null event.
     */
    static Set<String> texts(Element parent, String tag, String event) {
        Set<String> values = new LinkedHashSet<>();
        if (parent != null) {
            NodeList nodes = parent.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                if (event == null || event.equals(element.getAttribute("event"))) {
                    values.add(element.getTextContent().trim());
                }
            }
        }
        return values;
    }

    String getMediaFile() {
        return text(linear, "MediaFile");
    }

    String getClickThrough() {
        return text(linear, "ClickThrough");
    }

    Set<String> getClickTracking() {
        return texts(linear, "ClickTracking", null);
    }

    Set<String> getImpressions() {
        return texts(root, "Impression", null);
    }

    /** The linear video's tracking URLs for one event: start, firstQuartile, midpoint, ... */
    Set<String> getTrackingEvents(String event) {
        // Only the first TrackingEvents block of the linear video is searched.
        return texts(first(linear, "TrackingEvents"), "Tracking", event);
    }

    IconParser getIconParser() {
        Element icon = first(linear, "Icon");
        return icon == null ? null : new IconParser(icon);
    }

    /** The first companion is the content bar, the second the end card. */
    List<CompanionAdParser> getCompanions() {
        List<CompanionAdParser> companions = new ArrayList<>();
        // Collects every Companion anywhere in the document, in document order, regardless of
        // which creative holds it.
        NodeList nodes = root.getElementsByTagName("Companion");
        for (int i = 0; i < nodes.getLength(); i++) {
            companions.add(new CompanionAdParser((Element) nodes.item(i)));
        }
        return companions;
    }

    /**
     * A VAST Icon: its image, when it shows and for how long, its click-through and tracking.
     */
    static final class IconParser {
        private final Element icon;

        IconParser(Element icon) {
            this.icon = icon;
        }

        String getImageUrl() {
            return text(icon, "StaticResource");
        }

        String getOffset() {
            // getAttribute returns "" when the attribute is absent, never null.
            return icon.getAttribute("offset");
        }

        String getDuration() {
            return icon.getAttribute("duration");
        }

        String getClickThrough() {
            return text(icon, "IconClickThrough");
        }

        Set<String> getIconClickTracking() {
            return texts(icon, "IconClickTracking", null);
        }

        Set<String> getIconViewTracking() {
            return texts(icon, "IconViewTracking", null);
        }
    }

    /**
     * A VAST Companion: its resource (static image, iframe or HTML), click-through and tracking.
     */
    static final class CompanionAdParser {
        private final Element companion;

        CompanionAdParser(Element companion) {
            this.companion = companion;
        }

        String getStaticUrl() {
            return text(companion, "StaticResource");
        }

        String getIframeUrl() {
            return text(companion, "IFrameResource");
        }

        String getHtmlUrl() {
            return text(companion, "HTMLResource");
        }

        String getAltText() {
            String altText = text(companion, "AltText");
            // Missing alt text becomes "" so callers need no null check.
            return altText == null ? "" : altText;
        }

        String getCompanionClickThrough() {
            return text(companion, "CompanionClickThrough");
        }

        Set<String> getCompanionClickTracking() {
            return texts(companion, "CompanionClickTracking", null);
        }

        /** The creativeView tracking URLs, sent when the companion shows. */
        Set<String> getTrackingEventMap() {
            // Only Tracking elements whose event attribute is exactly "creativeView" are returned.
            return texts(companion, "Tracking", "creativeView");
        }
    }
}
