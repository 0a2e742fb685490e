package com.group.chat.message.di.component;

/**
 * Common supertype of the screen components; it declares nothing of its own.
 */
public interface CoreComponent {
}
