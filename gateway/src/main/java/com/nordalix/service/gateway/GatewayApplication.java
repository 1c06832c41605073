/*
 * Runs the gateway as a Zuul proxy and registers the access-token filter and the login filter as
 * beans, so each is created once and can be injected, as the gateway test does.
 */
package com.nordalix.service.gateway;

import com.nordalix.service.gateway.filter.AccessTokenFilter;
import com.nordalix.service.gateway.filter.LoginFilter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.zuul.EnableZuulProxy;
import org.springframework.context.annotation.Bean;

@EnableZuulProxy
@SpringBootApplication
public class GatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(GatewayApplication.class, args);
    }

    @Bean
    public AccessTokenFilter accessTokenFilter() {
        return new AccessTokenFilter();
    }

    @Bean
    public LoginFilter loginFilter() {
        return new LoginFilter();
    }
}
