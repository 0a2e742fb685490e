package com.group.chat.message.domain.entities;

/**
 * The outcome of a phone number verification check, kept by DeviceStatus.recordVerifyResult.
 */
public class VerifyCheckResult {
}
