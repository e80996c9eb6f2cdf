package com.dravimex.ads;

import org.w3c.dom.Element;

import java.util.Set;

/**
 * A VAST Companion: its resource (static image, iframe or HTML), click-through and tracking.
 */
final class XmlParser$CompanionAdParser {
    private final Element companion;

    XmlParser$CompanionAdParser(Element companion) {
        this.companion = companion;
    }

    String getStaticUrl() {
        return XmlParser.text(companion, "StaticResource");
    }

    String getIframeUrl() {
        return XmlParser.text(companion, "IFrameResource");
    }

    String getHtmlUrl() {
        return XmlParser.text(companion, "HTMLResource");
    }

    String getAltText() {
        String altText = XmlParser.text(companion, "AltText");
        return altText == null ? "" : altText;
    }

    String getCompanionClickThrough() {
        return XmlParser.text(companion, "CompanionClickThrough");
    }

    Set<String> getCompanionClickTracking() {
        return XmlParser.texts(companion, "CompanionClickTracking", null);
    }

    /** The creativeView tracking URLs, sent when the companion shows. */
    Set<String> getTrackingEventMap() {
        return XmlParser.texts(companion, "Tracking", "creativeView");
    }
}
