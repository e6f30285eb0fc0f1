package com.lanbera.anveshijain.interfaces;

/**
 * Tells whether a share link could be generated.
 */
public interface OnDeepLinkedGenerated {
    void onDeepLinkedGenerated(Boolean isDeepLinkGenerated);
}
