package com.lantazo.newsfeed.helper;

import java.io.Serializable;

/**
 * Base for models that must be passed as Serializable.
 */
public class SerializableModel implements Serializable {    //Just to make model serializable
}
