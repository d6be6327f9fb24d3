/*
 * Adds no members to BaseEvent; it only provides a distinct event type.
 */
package com.prirovik.slideshow.photo.video.event;

import com.prirovik.events.BaseEvent;

public class VideoEvent extends BaseEvent {
}
