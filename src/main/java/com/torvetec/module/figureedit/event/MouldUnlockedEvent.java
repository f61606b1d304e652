package com.torvetec.module.figureedit.event;

/**
 * Posted when a mould has been unlocked, so the lists reload their state.
 */
public class MouldUnlockedEvent {
}
