package com.beltanex.jpdfex;

/**
 * These are the defaults used by ExtractionWorker. Positions and lengths are in PDF user-space
 * units.
 */
public final class Options {
    //largest angle, in degrees, at which a line still counts as a rule

    public float lineTolerance = 5.0f;
    //thickness given to rules drawn as lines
    public float minVerticalRun=1;
    //rules shorter than this will be ignored
    public float minThickness = 1;

        //rules whose positions differ by less than this share an index
        public float horizontalTolerance = 5;
        public float verticalTolerance = 5;

        //gaps bridged when merging rules
        public float leftGap = 5;
        public float rightGap = 5;
        //tolerances when matching crossing rules
        public float topGap = 5;
        /**
         * topGap and bottomGap reach isNearby as the extent widening of each rule.
         */
        public float bottomGap = 5;


}
