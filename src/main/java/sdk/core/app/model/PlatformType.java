/*
 * Offers a single value, DEFAULT, for an account's platform.
 */
package sdk.core.app.model;

/**
 * Platform an account is registered on.
 */
public enum PlatformType {
    DEFAULT
}
