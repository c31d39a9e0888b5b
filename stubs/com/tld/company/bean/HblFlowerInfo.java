// Stands in for the tld flower-recognition SDK's HblFlowerInfo (com.tld.company.bean): one candidate species.
package com.tld.company.bean;

public class HblFlowerInfo {
    private final String name;
    private final String description;
    private final float score;

    public HblFlowerInfo(String name, String description, float score) {
        this.name = name;
        this.description = description;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** confidence, 0..1 */
    public float getScore() {
        return score;
    }
}
