/*
 * Only a holder for the list of GamesItem entries.
 */
package com.lanbera.anveshijain.models.gamezop;

import java.util.List;

/**
 * The games catalogue.
 */
public class GamesResponse {
    public List<GamesItem> games;
}
