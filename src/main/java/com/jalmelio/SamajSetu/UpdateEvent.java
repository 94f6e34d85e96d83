package com.jalmelio.SamajSetu;

/**
 * Event update screen opened by SearchActivity's EventUPDEL button; it shows the organisation's
 * header as AddEvent does.
 */
public class UpdateEvent extends AddEvent {
}
