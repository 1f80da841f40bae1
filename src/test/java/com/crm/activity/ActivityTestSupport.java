package com.crm.activity;

import com.alibaba.fastjson.JSON;
import com.crm.activity.service.AccountInfoFeignService;
import com.crm.activity.service.FinanceDepositFeignService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.activity.service.FollowDealSubscribeFeignService;
import com.crm.activity.service.PushMessageFeignService;
import com.crm.rely.backend.service.MqSendService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The started service for a test: its endpoints through MockMvc, its database and the login
 * sessions it reads from Redis.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class ActivityTestSupport {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected StringRedisTemplate redis;

    /*
     * The other CRM services, the remote boundary of the service, are mocked here once, so that
     * every test shares one started service (another context's listeners would take its messages).
     */
    @MockBean
    protected FinanceDepositGiveFeignService financeDepositGiveFeignService;

    @MockBean
    protected FinanceDepositFeignService financeDepositFeignService;

    @MockBean
    protected AccountInfoFeignService accountInfoFeignService;

    @MockBean
    protected FollowDealSubscribeFeignService followDealSubscribeFeignService;

    @MockBean
    protected PushMessageFeignService pushMessageFeignService;

    /**
     * The messages the service sends, which a test may check.
     */
    @SpyBean
    protected MqSendService mqSendService;

    /**
     * POSTs the body as JSON, with the session of the token when one is given.
     */
    protected ResultActions post(String url, Object body, String token) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body))
                .header("Access-Token", token == null ? "" : token));
    }

    protected ResultActions post(String url, Object body) throws Exception {
        return post(url, body, null);
    }

    /**
     * Stores a login session, as the login service does, and returns its token.
     */
    protected String login(String token, String sessionJson) {
        redis.opsForValue().set(token, sessionJson);
        return token;
    }
}
