// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class TradeHistoryCustomActivityRaffleVolumeView {

    private Long cId;
    private Long customId;
    private String instance;
    private Float volume;

    public static TradeHistoryCustomActivityRaffleVolumeView getInstance() {
        return new TradeHistoryCustomActivityRaffleVolumeView();
    }
}
