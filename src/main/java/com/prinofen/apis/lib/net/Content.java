package com.prinofen.apis.lib.net;

/**
 * Content shared by every ApiClient, set with ApiClient.setContent.
 */
public interface Content {
}
