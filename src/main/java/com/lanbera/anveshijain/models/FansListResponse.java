package com.lanbera.anveshijain.models;

import java.util.List;

/**
 * The fan of the month and the leader board.
 */
public class FansListResponse {
    public FansList fan_of_the_month;
    public List<FansList> leader_board_users;
}
