/*
 * The two shapes a domain's barrier shell can take.
 */
package net.pelvanor.mageadditions.server.domain;

public enum DomainShape { SPHERE, CUBE }
