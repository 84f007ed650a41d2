package com.calvofen.sdk.events.sdk;

/**
 * The server's quality score of the local participant in the current conference.
 */
public class QualityIndicators {
    public final float score;

    public QualityIndicators(float score) {
        this.score = score;
    }
}
