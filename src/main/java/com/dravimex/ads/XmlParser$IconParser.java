package com.dravimex.ads;

import org.w3c.dom.Element;

import java.util.Set;

/**
 * A VAST Icon: its image, when it shows and for how long, its click-through and tracking.
 */
final class XmlParser$IconParser {
    private final Element icon;

    XmlParser$IconParser(Element icon) {
        this.icon = icon;
    }

    String getImageUrl() {
        return XmlParser.text(icon, "StaticResource");
    }

    String getOffset() {
        return icon.getAttribute("offset");
    }

    String getDuration() {
        return icon.getAttribute("duration");
    }

    String getClickThrough() {
        return XmlParser.text(icon, "IconClickThrough");
    }

    Set<String> getIconClickTracking() {
        return XmlParser.texts(icon, "IconClickTracking", null);
    }

    Set<String> getIconViewTracking() {
        return XmlParser.texts(icon, "IconViewTracking", null);
    }
}
