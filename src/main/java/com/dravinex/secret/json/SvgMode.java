/*
 * Pairs SVG root attribute names with default values in the SvgAttr enum. SvgMode has only a
 * private constructor and serves as the enum's container.
 */
package com.dravinex.secret.json;

public class SvgMode {

    public enum SvgAttr {

        /**
         * height, width and d carry empty default values, while the other constants carry fixed
         * values.
         */
        xlink("xmlns:xlink", "http://www.w3.org/1999/xlink"), id("id", "Layer_1"), height("height", ""), version("version", "1.1"), width(
                "width", ""), x("x", "0px"), xmlns("xmlns", "http://www.w3.org/2000/svg"), y("y", "0px"), space("xml:space",
                "preserve"), style("style", "fill:none;stroke-width:6px;stroke:#ffffff;stroke-opacity:0.800000;stroke-linecap:round;stroke-linejoin:bevel;"), d(
                "d", "");
        /**
         * Stores the attribute name returned by getAttr and the value returned by getValue.
         */
        private SvgAttr(String attr, String value) {
            this.value = value;
            this.attr = attr;
        }

        private String value;
        private String attr;

        public String getValue() {
            return this.value;
        }

        public String getAttr() {
            return this.attr;
        }
    }

    private SvgMode() {

    }
}
