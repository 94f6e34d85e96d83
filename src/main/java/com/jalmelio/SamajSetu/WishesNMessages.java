package com.jalmelio.SamajSetu;

/**
 * Wishes and messages screen opened by SearchActivity's Wishes button; it shows the
 * organisation's header as AddEvent does.
 */
public class WishesNMessages extends AddEvent {
}
