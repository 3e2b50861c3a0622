/*
 * Pairs a message with an integer weight, where ordering follows the weight and equality follows
 * the message text.
 */
package com.lantazo.newsfeed.occasionalevents.items;

import androidx.annotation.Nullable;

public class WeightedMessage implements Comparable {
    private String message;
    @Override
    public int compareTo(Object o) {
        // Orders by ascending weight: if this weight is 5 and the other is 3, it returns 1, so
        // sorting puts lighter messages first; any argument that is not a WeightedMessage makes
        // the cast throw.
        int size = ((WeightedMessage) o).weight;
        return (size < weight) ? 1 : ((size == weight) ? 0 : -1);
    }
    private int weight;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (super.equals(obj)) {
            return true;
        } else {
            // If the objects are not identical, equality falls back to a case-insensitive text
            // match, so "Hello" and "HELLO" are equal whatever their weights.
            if (obj instanceof WeightedMessage) {
                return ((WeightedMessage) obj).getMessage().equalsIgnoreCase(message);
            }
            return false;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
