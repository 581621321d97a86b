/*
 * Reads the reply of the login and login-info calls: a success flag, a message, and a data block
 * holding the session token, the user and their pet count. The fields have no setters, so values
 * only arrive through parsing; PetApiTest parses /api/auth/info into this class through HttpUtil.
 */
package com.sellafen.pet.model;

/**
 * 登录和登录信息接口的响应
 */
public class LoginResponse {
    private boolean success;
    private String message;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        private User user;
        private int petCount;

        public String getToken() {
            return token;
        }

        public User getUser() {
            return user;
        }

        public int getPetCount() {
            return petCount;
        }
    }

    public static class User {
        private int id;
        private String nickname;
        private String avatarUrl;
        private int coin;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public int getCoin() {
            return coin;
        }
    }
}
