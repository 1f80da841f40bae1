/*
 * Starts the activity service as a Spring Boot application that scans every bean under com.crm. It
 * switches on JPA repositories, MyBatis mappers, Feign clients, JMS listeners and @Async methods,
 * and a nested configuration switches on scheduling. It also supplies the executor that the async
 * methods run on.
 */
package com.crm.activity;

import java.util.concurrent.Executor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jms.annotation.EnableJms;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Starts the activity service.
 */
@SpringBootApplication(scanBasePackages = "com.crm")
@EnableJpaRepositories("com.crm.activity.dao.repository")
@EntityScan("com.crm.rely.backend.core.pojo.table")
@MapperScan("com.crm.activity.dao.mapper")
@EnableFeignClients("com.crm.activity.service")
@EnableJms
@EnableAsync
public class ActivityApplication {

    /**
     * Entry point: run builds the context, and that brings up everything the annotations on this
     * class enable.
     */
    public static void main(String[] args) {
        SpringApplication.run(ActivityApplication.class, args);
    }

    /**
     * The scheduled tasks run unless crm.scheduling.enabled is false, as in the tests, which call
     * them themselves.
     */
    @Configuration
    @EnableScheduling
    @ConditionalOnProperty(name = "crm.scheduling.enabled", matchIfMissing = true)
    static class SchedulingConfiguration {
    }

    /**
     * The executor that @Async("taskExecutor") names.
     */
    @Bean
    public Executor taskExecutor() {
        // Because it is returned as a bean, the container runs the executor's initialization and
        // shutdown, so the pool is never started here by hand.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // The default queue capacity is unbounded, so the pool only grows past its core size when
        // the queue is full, which never happens. At most four async tasks run at once and the
        // rest wait in the queue: with ten submitted, four run and six are queued.
        executor.setCorePoolSize(4);
        // Threads are named from the prefix plus a counter, as activity-1, activity-2, which lets
        // their work be found in the logs.
        executor.setThreadNamePrefix("activity-");
        return executor;
    }
}
