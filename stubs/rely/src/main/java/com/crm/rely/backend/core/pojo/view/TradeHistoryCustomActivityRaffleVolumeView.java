// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import lombok.Data;

@Data
public class TradeHistoryCustomActivityRaffleVolumeView {

    private Long cId;
    private Long customId;
    private String instance;
    private Float volume;

    /**
     * A customer's total before any trade is added: no volume yet.
     */
    public static TradeHistoryCustomActivityRaffleVolumeView getInstance() {
        TradeHistoryCustomActivityRaffleVolumeView view = new TradeHistoryCustomActivityRaffleVolumeView();
        view.setVolume(0F);
        return view;
    }
}
