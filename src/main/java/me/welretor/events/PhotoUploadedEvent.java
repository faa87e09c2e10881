package me.welretor.events;

/**
 * Posted on the EventBus once a photo post has been uploaded.
 */
public class PhotoUploadedEvent {
}
