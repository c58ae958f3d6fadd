// Stand-in for Iron's RecastResult (stubs/): why a recastable spell ended.
package io.redspace.ironsspellbooks.capabilities.magic;

public enum RecastResult { USED_ALL_RECASTS, TIMEOUT, USER_CANCEL, DEATH }
