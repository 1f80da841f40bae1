/*
 * Integration tests for the percentage give activity, seeding rows with give() and calling its
 * endpoints through post(). The customer endpoints read and apply for a give, and the manager
 * endpoints approve it, list, read and delete rows. An approval pays the give through a single add
 * call on the mocked finance deposit-give service, which the tests capture or check was never
 * called.
 */
package com.crm.activity.controller;

import com.crm.activity.HundredTestSupport;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class CustomActivityPercentageGiveControllerTest extends HundredTestSupport {

    private static final String URL = "/custom/activity/percentage/give";

    /**
     * Seeds a row with deposit 500 and give 50. A null status means the customer has not applied
     * yet. Returns MAX(id), which is the row just inserted because each test inserts its rows one
     * after another.
     */
    private Long give(long customId, long login, String stamp, Integer status) {
        jdbc.update("INSERT INTO custom_activity_percentage_give (custom_id, c_id, login, stamp, amount, give_amount, status) "
                + "VALUES (?, ?, ?, ?, 500, 50, ?)", customId, customId + 1000, login, stamp, status);
        return jdbc.queryForObject("SELECT MAX(id) FROM custom_activity_percentage_give", Long.class);
    }

    @Test
    void depositsAfterTheEndDateAreRefused() throws Exception {
        post(URL + "/pay/add", "{\"customId\":1,\"cId\":1001,\"login\":1001,\"amount\":500}")
                .andExpect(jsonPath("$.code").value(200)).andExpect(jsonPath("$.data").value("activity_end_time"));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM custom_activity_percentage_give", Integer.class)).isZero();
        post(URL + "/custom/info", "{}", customer(1, 9L, "CN")).andExpect(jsonPath("$.data").value(false));
    }

    @Test
    void customerAppliesAndTheManagerPaysTheGive() throws Exception {
        String token = customer(1, 9L, "CN");
        Long id = give(1, 1001, "A1", null);
        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data.giveAmount").value(50));
        post(URL + "/manager/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.msg").value("not_permit"));

        post(URL + "/custom/apply", "{}", token).andExpect(jsonPath("$.code").value(200));
        post(URL + "/custom/info", "{}", token).andExpect(jsonPath("$.data.status").value(Constants.APPLY_STATUS));
        post(URL + "/custom/apply", "{}", token).andExpect(jsonPath("$.msg").value("not_permit"));
        post(URL + "/manager/approve", "{\"id\":" + id + ",\"status\":9}").andExpect(jsonPath("$.msg").value("not_permit"));

        post(URL + "/manager/approve", "{\"id\":" + id + ",\"status\":" + Constants.PASSED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        ArgumentCaptor<FinanceDepositGiveAddEntity> give = ArgumentCaptor.forClass(FinanceDepositGiveAddEntity.class);
        verify(financeDepositGiveFeignService).add(give.capture());
        assertThat(give.getValue().getLogin()).isEqualTo(1001L);
        assertThat(give.getValue().getType()).isEqualTo(Constants.MANAGER_BALANCE);
        // Compares by value, so 50 matches regardless of the scale the service uses.
        assertThat(give.getValue().getAmount()).isEqualByComparingTo("50");
        assertThat(row("custom_activity_percentage_give", id).get("status")).isEqualTo(Constants.PASSED_STATUS);
    }

    @Test
    void aRejectionPaysNothing() throws Exception {
        Long id = give(1, 1001, "A1", Constants.APPLY_STATUS);
        post(URL + "/manager/approve", "{\"id\":" + id + ",\"status\":" + Constants.REJECTED_STATUS + "}")
                .andExpect(jsonPath("$.code").value(200));
        verify(financeDepositGiveFeignService, never()).add(any());
        assertThat(row("custom_activity_percentage_give", id).get("status")).isEqualTo(Constants.REJECTED_STATUS);
    }

    @Test
    void managerListsReadsAndDeletes() throws Exception {
        Long first = give(1, 1001, "A1B", Constants.APPLY_STATUS);
        Long second = give(2, 2001, "A7", null);
        post(URL + "/manager/search/list", "{\"page\":{\"current\":1,\"row\":1}}").andExpect(jsonPath("$.pager.total").value(2))
                .andExpect(jsonPath("$.data[*].login", contains(2001)));
        post(URL + "/manager/search/list", "{\"status\":" + Constants.APPLY_STATUS + "}")
                .andExpect(jsonPath("$.data[*].login", contains(1001)))
                .andExpect(jsonPath("$.data[0].id").value(first));
        post(URL + "/manager/search/list", "{}", login("sale", "{\"prefix\":\"PREFIX_SALE\",\"ibInfo\":{\"stamp\":\"A7\"}}"))
                .andExpect(jsonPath("$.data[*].login", contains(2001)));
        post(URL + "/manager/search/single", "{\"id\":" + first + "}").andExpect(jsonPath("$.data.customId").value(1));
        post(URL + "/manager/delete", "{\"ids\":[" + first + "," + second + "]}").andExpect(jsonPath("$.code").value(200));
        post(URL + "/manager/search/single", "{\"id\":" + first + "}").andExpect(jsonPath("$.msg").value("info_not_found"));
        post(URL + "/manager/delete", "{\"ids\":[" + first + "]}").andExpect(jsonPath("$.msg").value("info_not_found"));
    }
}
